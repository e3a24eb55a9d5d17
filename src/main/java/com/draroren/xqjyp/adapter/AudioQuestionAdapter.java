/*
 * Binds a list of QuestionBean entries to RecyclerView rows built from common_audio_lv_item. Each
 * row shows the asker's name, avatar, formatted date and title, plus who answered.
 * onCreateViewHolder and onBindViewHolder only delegate to createItemViewHolder and bindItem, so
 * the real work is in those two. Each bind sets every shown field again, because RecyclerView
 * reuses holders across positions. A row click goes to the listener from setOnItemClickListener.
 * The play icon appears only for rows with a voice path, and it hands the audio URL to another app
 * through an ACTION_VIEW intent.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuestionBean;
import com.draroren.app.util.AppUtil;
import com.draroren.xqjyp.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 录音提问的适配器
 */
public class AudioQuestionAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * Kept by reference, not copied, so changes made by the caller show once the adapter is
	 * notified.
	 */
	private List<QuestionBean> items;

	private static boolean playing;
	private static MediaPlayer mediaPlayer;
	private AnimationDrawable animation = null;

	private AudioItemClickListener listener;

	public AudioQuestionAdapter(Context context, List<QuestionBean> results) {
		this.context = context;
		this.items = results;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public void setOnItemClickListener(AudioItemClickListener listener) {
		this.listener = listener;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindItem((AudioViewHolder)viewHolder, position);
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	/**
	 * position is final so the click handler below reports the index this row had when it was
	 * bound.
	 */
	public void bindItem(AudioViewHolder holder, final int position) {
		final QuestionBean bean = items.get(position);
		// Hidden first so that a recycled holder from a row with audio does not keep the icon. It
		// is shown again below only when voicePath is non-null and non-empty.
		holder.playView.setVisibility(View.GONE);
		holder.parentNameView.setText(bean.getParentName());
		// A null or empty title hides titleView. Any other title shows it.
		if (bean.getTitle() == null || bean.getTitle().equals("")) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(bean.getTitle());
		// The avatar path from the bean is appended to a fixed server base, and default_avatar
		// shows while the image loads.
		Picasso.with(context)
		.load("http://server.example" + bean.getParentsAvatar())
		.placeholder(R.drawable.default_avatar)
		.into(holder.avatarView);
		// Concatenating with an empty string turns whatever getDate returns into text before
		// formatting; a null would become "null".
		String date = "" + bean.getDate();
		holder.dateView.setText(AppUtil.formatDate(date));
		if (bean.getVoicePath() != null && !bean.getVoicePath().equals("")) {
			holder.playView.setVisibility(View.VISIBLE);
		}
		holder.playView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String url = bean.getVoicePath();
				// The MIME type is looked up from the URL's extension, so a path ending in .mp3
				// gives audio/mpeg. An unknown or missing extension gives a null type.
				String extension = MimeTypeMap.getFileExtensionFromUrl(url);
				MimeTypeMap mime = MimeTypeMap.getSingleton();
				String type = mime.getMimeTypeFromExtension(extension);
				intent.setDataAndType(Uri.parse(url), type);
				// NEW_TASK lets startActivity succeed even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		holder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
		// 设置回答的专家
		if (bean.getAnswerName() != null && !bean.getAnswerName().equals("") && !bean.getAnswerName().equals("null")) {
			holder.professorView.setText("专家:" + bean.getAnswerName());
		} else {
			holder.professorView.setText("暂无回答");
		}
	}
	
	public AudioViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.common_audio_lv_item, parent, false);
		return new AudioViewHolder(itemView);
	}


	/**
	 * Looks up each child view once per inflated row, so binds avoid repeated findViewById calls.
	 */
	public static class AudioViewHolder extends RecyclerView.ViewHolder {
        TextView parentNameView;
        TextView titleView;
        CircleImageView avatarView;
        TextView dateView;
        TextView deleteView;
        TextView professorView;
        ImageView playView;
        View rootView;

        public AudioViewHolder(View rootView) {
            super(rootView);
            parentNameView = (TextView) rootView.findViewById(R.id.parents_name);
            titleView = (TextView) rootView.findViewById(R.id.notice_lastmsg);
            avatarView = (CircleImageView) rootView.findViewById(R.id.parents_avatar);
            dateView = (TextView) rootView.findViewById(R.id.notice_date);
            deleteView = (TextView) rootView.findViewById(R.id.tv_delete);
            professorView = (TextView) rootView.findViewById(R.id.tv_professor);
            // Made visible once at creation; bindItem only changes its text.
            professorView.setVisibility(View.VISIBLE);
            playView = (ImageView) rootView.findViewById(R.id.iv_play);
            this.rootView = rootView;
        }
    }

	/**
	 * Receives the clicked row view and the position captured when that row was bound.
	 */
	public interface AudioItemClickListener {
		void onItemClick(View view, int position);
	}
}
