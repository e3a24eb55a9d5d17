/*
 * Shows one expert's profile as a header row followed by that expert's questions, and plays a
 * question's voice clip inline. getItemViewType makes position 0 the header type and every later
 * position the question type. onCreateViewHolder then inflates the matching layout, and
 * onBindViewHolder reads questions at position minus one. Row taps open the question or ask
 * screens through intents. Voice playback uses a static MediaPlayer and the isVoicePlaying flag,
 * with playingImage and playingQuestion naming the animated icon and its question; playVoice,
 * stopVoice and the voice-bar tap keep these in step and post empty messages to
 * ParentSchoolDetailActivity's playbackHandler.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.ParentSchoolDetailActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 专家详情列表数据适配器
 */

public class ProfessorMultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private SimpleDateFormat dateFormat;// 问题提问时间格式化
    private AnimationDrawable voiceAnimation = null;//问题音频动画
    private ImageView playingImage;//正在播放音频的控件
    private QuestionBean playingQuestion;//正在播放音频的问题
    /**
     * Static like mediaPlayer, so every adapter instance sees the same flag and the same player.
     */
    private static boolean isVoicePlaying = false;//音频是否在播放
    private static MediaPlayer mediaPlayer;//媒体播放器
    private JSONObject info;//专家的简介
    private List<QuestionBean> questions;//专家相关的问题
    private int expertId;//专家id
    private final LayoutInflater inflater;//Android布局解析工具
    private String backTag;//回退标志

    /**
     * Only the ordinals serve as view types: ITEM_TYPE_IMAGE for the header row and ITEM_TYPE_TEXT
     * for question rows.
     */
    public enum ITEM_TYPE {
        ITEM_TYPE_IMAGE,
        ITEM_TYPE_TEXT
    }

    public ProfessorMultipleItemAdapter(Context context, JSONObject info, List<QuestionBean> questions, String backTag,
                                        int expertId) {
        super();
        this.questions = questions;
        this.info = info;
        this.context = context;
        this.backTag = backTag;
        this.expertId = expertId;
        inflater = LayoutInflater.from(context);
        // There is one formatter per adapter, using the default locale and time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * @param parent   RecyclerView的父view
     * @param viewType item的布局类型
     * @return 自定义holder实例
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        //根据类型渲染对应布局
        if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
            holder = new
                    ProfessorHeaderViewHolder(inflater.inflate(R.layout.professor_detail_rv_header, parent, false));
        } else {
            holder = new QuestionViewHolder(inflater.inflate(R.layout.question_list_rv_item, parent, false));
        }
        return holder;
    }

    /**
     * @param holder   RecyclerView.ViewHolder实例
     * @param position item位置
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof QuestionViewHolder) {
            final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            // Recycled rows may still show the voice bar, so it is hidden first and shown again
            // only for a question that has a voice path.
            questionHolder.voiceLayout.setVisibility(View.GONE);
            // Row 0 is the header, so row n shows questions[n - 1], and row 1 shows the first
            // question.
            final QuestionBean question = questions.get(position - 1);
            questionHolder.titleView.setText(question.getTitle());
            // getDate() is in seconds; multiplying by 1000L keeps the product a long, so a value
            // such as 1,500,000,000 becomes 1,500,000,000,000 ms without int overflow.
            questionHolder.dateView.setText(dateFormat.format(new Date(question.getDate() * 1000L)));
            questionHolder.sponsorView.setText(question.getParentName());
            // A missing answerer and the literal text "null" both leave the expert line empty.
            if (question.getAnswerName() == null || question.getAnswerName().equals("null")) {
                questionHolder.professorView.setText("");
            } else {
                questionHolder.professorView.setText("专家:" + question.getAnswerName());
            }

            // The avatar path is appended to a fixed host, and default_avatar shows while the
            // image loads.
            Picasso.with(context).load("http://app.example" + question.getParentsAvatar()).placeholder(R.drawable.default_avatar)
                    .into(questionHolder
                            .sponsorAvatar);

            if (question.getVoicePath() != null && !question.getVoicePath().equals("")) {
                questionHolder.voiceLayout.setVisibility(View.VISIBLE);
            }

            // Tapping the row outside the voice bar opens the question's url and passes backTag
            // through as the extra "back".
            questionHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    intent.putExtra("url", question.getUrl());
                    intent.putExtra("back", backTag);
                    context.startActivity(intent);
                }
            });

            questionHolder.voiceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // There are three cases: if nothing is playing, this clip starts; if a clip
                    // plays on another icon or question, it is stopped and this one starts; if the
                    // icon and question are the same, playback stops.
                    if (isVoicePlaying) {
                        // If the flag is set but no icon is recorded, nothing is stopped or
                        // started, and the tap only records this row below.
                        if (null != playingImage) {
                            stopVoice(playingImage);
                            // Both are compared because a recycled holder can show another
                            // question with the same icon, and the same question can be rebound to
                            // another holder.
                            if (playingImage != questionHolder.voiceIcon || playingQuestion != question) {
                                // Message 1 goes out before each new clip starts, and message 0
                                // when the same clip is tapped again; each is sent only while
                                // activityRef still holds the activity.
                                if (ParentSchoolDetailActivity.activityRef.get() != null) {
                                    ParentSchoolDetailActivity.activityRef.get().playbackHandler.sendEmptyMessage(1);
                                }
                                playVoice(question.getVoicePath(), questionHolder.voiceIcon);
                            } else {
                                if (ParentSchoolDetailActivity.activityRef.get() != null) {
                                    ParentSchoolDetailActivity.activityRef.get().playbackHandler.sendEmptyMessage(0);
                                }
                            }
                        }
                    } else {
                        if (ParentSchoolDetailActivity.activityRef.get() != null) {
                            ParentSchoolDetailActivity.activityRef.get().playbackHandler.sendEmptyMessage(1);
                        }
                        playVoice(question.getVoicePath(), questionHolder.voiceIcon);
                    }

                    // This is recorded after every tap, including one that stopped playback, so
                    // the next tap compares against this row.
                    playingImage = questionHolder.voiceIcon;
                    playingQuestion = question;
                }
            });

        } else if (holder instanceof ProfessorHeaderViewHolder) {
            ProfessorHeaderViewHolder header = (ProfessorHeaderViewHolder) holder;
            // optString gives "" and optInt gives 0 for missing keys, so absent fields show as
            // empty text or 0.
            header.nameView.setText(info.optString("username"));
            header.companyView.setText("擅长领域:" + info.optString("question_class"));
            header.answerCountView.setText("" + info.optInt("counts"));
            header.helpCountView.setText("" + info.optInt("help_counts"));
            header.briefView.setText(info.optString("userinfo"));
            Picasso.with(context).load("http://app.example" + info.optString("useravatar")).into(header.avatarView);
            header.askButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AskActivity.class);
                    intent.putExtra("type", 2);
                    // expertId is sent as a String extra, while the type extra is the int 2.
                    intent.putExtra("expertId", "" + expertId);
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * @param position item位置
     * @return 根据位置获得相应item类型
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        } else {
            type = ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
        }
        return type;
    }

    /**
     * @return RecyclerView item数量
     */
    @Override
    public int getItemCount() {
        // One extra row is added for the header, so an empty question list still yields 1, the
        // header alone.
        return questions.size() + 1;
    }

    /**
     * @param url  音频地址
     * @param icon 控制播放的icon(用于播放停止时使用的图标)
     */
    public void playVoice(String url, final ImageView icon) {
        // prepareAsync() readies the source off the calling thread and playback starts once it is
        // prepared. If any step throws, the player is released, the detail screen gets message 0,
        // isVoicePlaying stays as it was and no animation starts.
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Each call puts a new player in the static field; in the tap path, when a clip was
        // playing, stopVoice has already stopped and released the previous one.
        mediaPlayer = new MediaPlayer();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);//外放
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Releasing the player and nulling the field before stopVoice makes stopVoice
                    // skip its own stop and release, so the finished player is released once.
                    mediaPlayer.release();
                    mediaPlayer = null;
                    stopVoice(icon);
                    if (ParentSchoolDetailActivity.activityRef.get() != null) {
                        ParentSchoolDetailActivity.activityRef.get().playbackHandler.sendEmptyMessage(0);
                    }
                }

            });
            mediaPlayer.prepareAsync();
            // The flag and the animation are set right after prepareAsync, so a tap while the clip
            // is still preparing is handled as a tap on a playing clip.
            isVoicePlaying = true;
            startVoiceAnimation(icon);
        } catch (Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            if (ParentSchoolDetailActivity.activityRef.get() != null) {
                ParentSchoolDetailActivity.activityRef.get().playbackHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * @param icon 音频播放图标
     * @Description 外部调用的停止音频播放
     */
    public void stopVoice(ImageView icon) {
        // Expects the icon's current drawable to be the AnimationDrawable left by
        // startVoiceAnimation; the static playing image then replaces it.
        voiceAnimation = (AnimationDrawable) icon.getDrawable();
        voiceAnimation.stop();
        isVoicePlaying = false;
        icon.setImageResource(R.drawable.chatfrom_voice_playing);
        // Stops and releases whichever player the static field holds, if there is one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * @param icon 音频播放图标
     * @Description 开始播放音频动画
     */
    private void startVoiceAnimation(ImageView icon) {
        // voice_from_icon must be an animation drawable, because getDrawable() is cast to
        // AnimationDrawable and then started.
        icon.setImageResource(R.drawable.voice_from_icon);
        voiceAnimation = (AnimationDrawable) icon.getDrawable();
        voiceAnimation.start();
    }

    //ViewHolder:专家信息
    public static class ProfessorHeaderViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatarView;//专家头像
        private TextView nameView;//专家姓名
        private TextView companyView;//专家擅长领域
        private TextView answerCountView;//专家回答问题个数
        private TextView helpCountView;//被专家帮助的人数
        private TextView briefView;//专家签名/专家简介
        private ImageView askButton;//我要提问

        /**
         * Looks up the header's seven views once per holder; the casts assume the header layout
         * declares these ids with these types.
         */
        public ProfessorHeaderViewHolder(View view) {
            super(view);
            avatarView = (CircleImageView) view.findViewById(R.id.civ_professor);
            nameView = (TextView) view.findViewById(R.id.tv_pro_name);
            companyView = (TextView) view.findViewById(R.id.tv_pro_com);
            answerCountView = (TextView) view.findViewById(R.id.tv_answer_num);
            helpCountView = (TextView) view.findViewById(R.id.tv_help_person_num);
            briefView = (TextView) view.findViewById(R.id.tv_professor_brief);
            askButton = (ImageView) view.findViewById(R.id.btn_ask);
        }
    }

    //ViewHolder:专家回答过的问题
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;//标题文字
        public TextView dateView;//提问日期
        public TextView sponsorView;//提问人
        public CircleImageView sponsorAvatar;//提问人头像
        public TextView professorView;//专家
        public View rootView;//整个item根布局
        public ImageView voiceIcon;//音频播放按钮
        public LinearLayout voiceLayout;//音频播放区域

        public QuestionViewHolder(View view) {
            super(view);
            // The item view itself takes the click that opens the details; voiceLayout has its own
            // listener, so taps on it go there.
            rootView = view;
            titleView = (TextView) view.findViewById(R.id.tv_ques_title);
            dateView = (TextView) view.findViewById(R.id.tv_ques_date);
            sponsorView = (TextView) view.findViewById(R.id.tv_ques_sponser);
            sponsorAvatar = (CircleImageView) view.findViewById(R.id.iv_sponser_image);
            professorView = (TextView) view.findViewById(R.id.tv_professor);
            voiceIcon = (ImageView) view.findViewById(R.id.iv_comment_voice);
            voiceLayout = (LinearLayout) view.findViewById(R.id.ll_comment_voice);
        }
    }
}
