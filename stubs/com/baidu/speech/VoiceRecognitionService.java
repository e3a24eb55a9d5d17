/*
 * Stand-in for the Baidu speech SDK's recognizer (com.baidu.speech.VoiceRecognitionService), a
 * not-served speech recognition service reached through android.speech.SpeechRecognizer. It recognises
 * nothing: a started listening session ends with ERROR_NO_MATCH.
 */
package com.baidu.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

public class VoiceRecognitionService extends RecognitionService {
    @Override
    protected void onStartListening(Intent recognizerIntent, Callback listener) {
        try {
            listener.readyForSpeech(new Bundle());
            listener.error(SpeechRecognizer.ERROR_NO_MATCH);
        } catch (RemoteException e) {
            // the app has gone; nothing to tell
        }
    }

    @Override
    protected void onCancel(Callback listener) {
    }

    @Override
    protected void onStopListening(Callback listener) {
    }
}
