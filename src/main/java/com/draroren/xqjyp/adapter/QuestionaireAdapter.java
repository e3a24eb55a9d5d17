/*
 * Lists questionnaires, each row showing its name, the date it was added, whether it has been
 * answered and whether answers are anonymous. The list may be null or swapped through
 * setQuestionaires. Row taps go to an optional listener along with the tapped position.
 */
package com.draroren.xqjyp.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroren.xqjyp.R;
import com.draroren.xqjyp.entity.QuestionaireListBean;
import com.draroren.app.util.DateUtils;

import java.util.List;

public class QuestionaireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<QuestionaireListBean.QuestionaireBean> questionaires;
    private QuestionaireItemClickListener itemClickListener;

    public QuestionaireAdapter(Context context, List<QuestionaireListBean.QuestionaireBean> questionaires) {
        this.context = context;
        this.questionaires = questionaires;
    }

    /**
     * Only swaps the reference, so the caller must notify the adapter afterwards for the rows to
     * change.
     */
    public void setQuestionaires(List<QuestionaireListBean.QuestionaireBean> questionaires) {
        this.questionaires = questionaires;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before data arrives.
        return questionaires == null ? 0 : questionaires.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        QuestionaireListBean.QuestionaireBean questionaire = questionaires.get(position);
        QuestionaireViewHolder viewHolder = (QuestionaireViewHolder) holder;

        viewHolder.titleView.setText(questionaire.getWj_name());
        // addtime is in seconds. Multiplying by the long 1000L keeps the arithmetic in long, so
        // 1500000000 becomes 1500000000000 milliseconds instead of overflowing an int.
        viewHolder.timeView.setText("时间:" + DateUtils.formatMillis(questionaire.getAddtime() * 1000L, "yyyy-MM-dd"));
        // Status 0 reads 未答 and every other value reads 已答, but only status 1 gets the answered
        // colour, so a status of 2 shows 已答 in the default colour.
        viewHolder.statusView.setText(questionaire.getAnswer_status() == 0 ? "未答" : "已答");
        // Both branches set a colour, so a recycled row never keeps the answered colour. The else
        // branch restores the colours the holder captured from the layout.
        if(questionaire.getAnswer_status() == 1)
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.header_tab_text_color_n));
        else
            viewHolder.statusView.setTextColor(viewHolder.defaultStatusColors);
        // is_anonymous 0 shows 不匿名 and any other value shows 匿名.
        viewHolder.anonymousView.setText(questionaire.getIs_anonymous() == 0 ? "不匿名" : "匿名");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.quesionaire_rv_item, parent,false);
        QuestionaireViewHolder viewHolder = new QuestionaireViewHolder(view);
        return viewHolder;
    }

    public class QuestionaireViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView titleView;
        TextView statusView;
        TextView timeView;
        TextView anonymousView;
        ColorStateList defaultStatusColors;

        public QuestionaireViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_questionaire_title);
            statusView = (TextView) itemView.findViewById(R.id.tv_questionaire_stats);
            timeView = (TextView) itemView.findViewById(R.id.tv_questionaire_time);
            anonymousView = (TextView) itemView.findViewById(R.id.tv_questionaire_aynomous);
            // Captured before any bind changes the colour, so it holds the layout's original
            // colours for the reset in onBindViewHolder.
            defaultStatusColors = statusView.getTextColors();

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps made before a listener is set are ignored.
            if(itemClickListener != null)
                itemClickListener.onItemClick(v, getPosition());
        }
    }

    public void setOnItemClickListener(QuestionaireItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface QuestionaireItemClickListener {
        public void onItemClick(View view, int position);
    }
}
