/*
 * Shows questions beneath a banner row in one RecyclerView: position 0 is always the banner, and
 * position n shows question n minus 1. The banner has quick-ask and my-questions buttons sharing
 * one click listener, plus a ViewPager of professors whose touches are reported to
 * QuestionCateFragment's refreshHandler. Question rows show asker, title, date and answering
 * professor, open the question detail on tap and hand any voice recording to an external player.
 * The detail, ask and my-questions screens all receive backTarget as their back extra.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.activity.AskActivity;
import com.draroren.xqjyp.activity.QuestionActivity;
import com.draroren.xqjyp.activity.QuestionDetailActivity;
import com.draroren.xqjyp.entity.ProfessorBean;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.xqjyp.fragment.QuestionCateFragment;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.List;

public class MultipleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private final Context context;
    private String backTarget;
    private final LayoutInflater inflater;
    private List<QuestionBean> questions;
    private List<ProfessorBean> professors;
    private android.support.v4.app.FragmentManager fragmentManager;
    private SimpleDateFormat dateFormat;
    private static MediaPlayer mediaPlayer;
    private static boolean isPlaying;
    private AnimationDrawable animationDrawable = null;
    
    /**
     * The banner is ordinal 0 and questions are ordinal 1; getItemViewType and onCreateViewHolder
     * agree only through these ordinals.
     */
    public static enum ITEM_TYPE {ITEM_TYPE_IMAGE, ITEM_TYPE_TEXT}
    
    /**
     * back is kept as backTarget for the back extra, and both lists are stored as the references
     * passed in.
     */
    public MultipleItemAdapter(Context c, List<QuestionBean> questions, List<ProfessorBean> professors, String back, android.support.v4.app.FragmentManager fm) {
        this.questions = questions;
        this.professors = professors;
        context = c;
        backTarget = back;
        inflater = LayoutInflater.from(c);
        fragmentManager = fm;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal()) {
            return new BannerViewHolder(inflater.inflate(R.layout.question_function_rv_item, parent, false));
        } else {
            // Question rows reuse the audio item layout, so QuestionViewHolder looks its views up
            // by that layout's ids.
            return new QuestionViewHolder(inflater.inflate(R.layout.common_audio_lv_item, parent, false));
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof QuestionViewHolder) {
            // position 0 holds the banner, so questions start at 1
            final QuestionBean question = questions.get(position - 1);
            QuestionViewHolder questionHolder = (QuestionViewHolder) holder;
            // Holders are recycled, so the play button is hidden first and shown again only when
            // this question has a voice path.
            questionHolder.playButton.setVisibility(View.GONE);
            questionHolder.nameView.setText(question.getParentName());
            // The title line is hidden for a null or empty title.
            if (question.getTitle() == null || question.getTitle().equals("")) {
                questionHolder.lastMsgView.setVisibility(View.GONE);
            } else {
                questionHolder.lastMsgView.setVisibility(View.VISIBLE);
            }
            questionHolder.lastMsgView.setText(question.getTitle());
            // The avatar path is relative and gets a fixed host prefix; the default avatar shows
            // until the image loads.
            Picasso.with(context).load("http://api.example" + question.getParentsAvatar()).placeholder(R.drawable.default_avatar).into(questionHolder.avatarView);
            questionHolder.dateView.setText(AppUtil.formatDate(question.getDate() + ""));
            if (question.getVoicePath() != null && !question.getVoicePath().equals("")) {
                questionHolder.playButton.setVisibility(View.VISIBLE);
            }
            questionHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = question.getVoicePath();
                    // The MIME type comes from the url's file extension, e.g. a path ending in
                    // .mp3 gives extension mp3 and type audio/mpeg. An unknown extension yields
                    // null, and the intent then carries no type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(url);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(url), mimeType);
                    // FLAG_ACTIVITY_NEW_TASK lets the system open the player even when context is
                    // not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            questionHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, QuestionDetailActivity.class);
                    intent.putExtra("url", question.getUrl());
                    intent.putExtra("back", backTarget);
                    context.startActivity(intent);
                }
            });
            // A null, empty or literal "null" answer name shows the fixed no-answer text;
            // otherwise the name follows a fixed prefix.
            if (question.getAnswerName() == null || question.getAnswerName().equals("") || question.getAnswerName().equals("null")) {
                questionHolder.professorView.setText("暂无回答");
            } else {
                questionHolder.professorView.setText("专家:" + question.getAnswerName());
            }
        } else if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            // Both buttons share topClickListener, which tells them apart by view id.
            bannerHolder.askQuickButton.setOnClickListener(topClickListener);
            bannerHolder.mineButton.setOnClickListener(topClickListener);
            // With no professors, the pager gets neither an adapter nor a touch listener.
            if (professors.size() != 0) {
                // The pager adapter is created once per banner holder, and later binds only ask it
                // to refresh.
                if (bannerHolder.bannerAdapter == null) {
                    bannerHolder.bannerAdapter = new ProfessorPagerAdapter(fragmentManager, professors);
                    bannerHolder.pager.setAdapter(bannerHolder.bannerAdapter);
                    bannerHolder.indicator.setViewPager(bannerHolder.pager);
                } else {
                    bannerHolder.bannerAdapter.notifyDataSetChanged();
                }
                // Touches post message 0 while moving and 1 on release or cancel to the fragment's
                // handler through its static instance, which therefore has to be set before the
                // banner is touched. Returning false leaves the pager free to handle the swipe
                // itself.
                bannerHolder.pager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                QuestionCateFragment.instance.refreshHandler.sendEmptyMessage(1);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                QuestionCateFragment.instance.refreshHandler.sendEmptyMessage(0);
                                break;
                        }
                        return false;
                    }
                });
            }
        }
    }
    
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ITEM_TYPE.ITEM_TYPE_IMAGE.ordinal();
        }
        return ITEM_TYPE.ITEM_TYPE_TEXT.ordinal();
    }
    
    @Override
    public int getItemCount() {
        // Adds one row for the banner: 5 questions give 6 rows, and position 3 binds
        // questions.get(2).
        return questions.size() + 1;
    }
    
    /**
     * Reads context and backTarget only when clicked. Quick ask opens AskActivity with type 1 and
     * my questions opens QuestionActivity titled from the my_question string, while any other id
     * leaves intent null so nothing starts.
     */
    private View.OnClickListener topClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.btn_quick_ask:
                    intent = new Intent(context, AskActivity.class);
                    intent.putExtra("type", 1);
                    break;
                case R.id.btn_question_mine:
                    intent = new Intent(context, QuestionActivity.class);
                    intent.putExtra("title", context.getResources().getString(R.string.my_question));
                    break;
            }
            if (intent != null) {
                intent.putExtra("back", backTarget);
                context.startActivity(intent);
            }
        }
    };
    
    /**
     * A non-static inner class, so each holder keeps a reference to its adapter instance.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {
        
        TextView nameView;
        TextView lastMsgView;
        CircleImageView avatarView;
        TextView dateView;
        TextView deleteView;
        TextView professorView;
        ImageView playButton;
        View rootView;
        
        public QuestionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.parents_name);
            lastMsgView = (TextView) itemView.findViewById(R.id.notice_lastmsg);
            avatarView = (CircleImageView) itemView.findViewById(R.id.parents_avatar);
            dateView = (TextView) itemView.findViewById(R.id.notice_date);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            professorView = (TextView) itemView.findViewById(R.id.tv_professor);
            // The professor line is made visible once here, and binding only changes its text.
            professorView.setVisibility(View.VISIBLE);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            rootView = itemView;
        }
    }
    
    /**
     * Holds the banner's buttons, pager and indicator, plus the pager adapter created on its first
     * bind with a non-empty professor list.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        
        private TextView askQuickButton;
        private TextView mineButton;
        private ViewPager pager;
        private CirclePageIndicator indicator;
        private ProfessorPagerAdapter bannerAdapter;
        
        public BannerViewHolder(View itemView) {
            super(itemView);
            askQuickButton = (TextView) itemView.findViewById(R.id.btn_quick_ask);
            mineButton = (TextView) itemView.findViewById(R.id.btn_question_mine);
            pager = (ViewPager) itemView.findViewById(R.id.pager);
            indicator = (CirclePageIndicator) itemView.findViewById(R.id.indicator);
        }
    }
}
