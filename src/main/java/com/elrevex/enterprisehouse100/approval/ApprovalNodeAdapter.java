/*
 * Shows the steps of an approval flow, one row per ApprovalNode, with the node's status and the
 * approver's name and avatar. The boolean choiceMode picks between two row styles. In choice mode,
 * tapping an avatar calls openPersonPicker on the hosting ApprovalCreateActivity with the row's
 * position, and the time and memo views are hidden. Otherwise each row shows the approval date and
 * any memo. Avatars load asynchronously through the shared ImageLoader, and the view's tag holds
 * the URL the row currently wants, so a late result for a recycled row is replaced by the default
 * head.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ApprovalNodeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public List<ApprovalNode> nodes = new ArrayList<>();
    /**
     * Read on every getView call, so changing it affects rows already on screen only after a
     * notifyDataSetChanged.
     */
    public boolean choiceMode;

    class NodeViewHolder{
        private TextView timeText;
        private TextView stepText;
        private TextView memoText;
        private CircleImageView headImage;
        private TextView nameText;

        public NodeViewHolder(View view){
            timeText = (TextView) view.findViewById(R.id.approval_node_tv_time);
            stepText = (TextView) view.findViewById(R.id.approval_node_tv_step);
            memoText = (TextView) view.findViewById(R.id.approval_node_tv_memo);
            headImage = (CircleImageView) view.findViewById(R.id.approval_node_iv_head);
            nameText = (TextView) view.findViewById(R.id.approval_node_tv_name);
        }
    }

    public ApprovalNodeAdapter(Context context, List<ApprovalNode> nodes, boolean choiceMode){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.nodes = nodes;
        this.choiceMode = choiceMode;
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int i) {
        return nodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        NodeViewHolder viewHolder;
        if(view == null){
            view = inflater.inflate(R.layout.item_lv_approval_node, null);
            viewHolder = new NodeViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (NodeViewHolder)view.getTag();
        }
        final ApprovalNode node = nodes.get(position);

        viewHolder.stepText.setText(node.status);
        viewHolder.nameText.setText(node.user_name);

        // The tag is set before loading starts and the default head is shown at once, so a
        // recycled row never keeps the previous node's picture while the new one loads;
        // onLoadingComplete compares the loaded URI against this tag.
        viewHolder.headImage.setTag(node.avatar);
        viewHolder.headImage.setImageResource(R.mipmap.def_head);
        if(StringUtil.isNotEmpty(node.avatar) && viewHolder.headImage.getTag() != null){
            ImageLoader.getInstance().displayImage(node.avatar, viewHolder.headImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The recycled view may already show another avatar
                    if(view.getTag() == null || !view.getTag().equals(imageUri)){
                        ((ImageView) view).setImageResource(R.mipmap.def_head);
                    } else {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        if(choiceMode){
            viewHolder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured at bind time, and a new listener is set on every bind,
                    // so a recycled row always refers to its current position. Only nodes whose
                    // canChoice is true react, and the cast requires the adapter's context to be
                    // an ApprovalCreateActivity.
                    if(node.canChoice == true) {
                        ((ApprovalCreateActivity)context).openPersonPicker(position);
                    }
                }
            });
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.memoText.setVisibility(View.GONE);
        } else {
            if(StringUtil.isNotEmpty(node.approved_at)) {
                // approved_at is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as
                // yyyy-MM-dd, dropping the time of day.
                viewHolder.timeText.setText(DateTimeUtil.convertDateFormat(node.approved_at, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
            } else{
                // Cleared explicitly because the view may be recycled from a row that showed a
                // date.
                viewHolder.timeText.setText("");
            }

            if(StringUtil.isEmpty(node.memo)){
                // Visibility is set in both branches because a recycled row may carry the memo
                // state of the previous node.
                viewHolder.memoText.setVisibility(View.GONE);
            } else {
                viewHolder.memoText.setVisibility(View.VISIBLE);
                viewHolder.memoText.setText("驳回理由：" + node.memo);
            }
        }

        return view;
    }
}
