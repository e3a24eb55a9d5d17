// Stand-in for com.zhy:okhttputils (IGenericsSerializator): turns a response string into an object.
package com.zhy.http.okhttp.callback;

public interface IGenericsSerializator {
    <T> T transform(String response, Class<T> classOfT);
}
