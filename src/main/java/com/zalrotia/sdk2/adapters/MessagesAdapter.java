/*
 * Shows chat messages in a list, seeded from plain strings at construction and extended by
 * addMessage. getView reuses recycled rows through a ViewHolder kept in the view tag. Each row
 * shows either a decoded image or text, puts its bubble on the left or the right by position
 * parity, and shows the date header only on the first row.
 */
package com.zalrotia.sdk2.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrotia.sdk2.R;
import com.zalrotia.sdk2.common.LvgBaseApplication;
import com.zalrotia.sdk2.model.Message;

import java.util.LinkedList;
import java.util.List;

public class MessagesAdapter extends BaseAdapter {
  private Context context;
  private List<Message> messages = new LinkedList<>();
  private LayoutInflater inflater;

  public MessagesAdapter(Context context, List<String> contentsList) {
    for(String content : contentsList){
      this.messages.add(new Message(content));
    }

    this.context = context;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /**
   * Only appends; no change notification is sent here, so the list shows the message on its next
   * refresh.
   */
  public void addMessage(Message message){
    this.messages.add(message);
  }

  /**
   * Caches a row's child views so a recycled row skips the findViewById lookups.
   */
  class ViewHolder{
    private LinearLayout layout;
    private TextView content;
    private TextView time;
    private TextView date;
    private View messageBox, timeBox;
    private ImageView image;
  }

  Message getContact(int position){
    return (Message) getItem(position);
  }

  @Override
  public int getCount() {
    return messages.size();
  }

  @Override
  public Object getItem(int position) {
    return messages.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Inflates and caches a holder only when there is no recycled row; otherwise the holder comes
    // back from the tag.
    if(convertView == null) {
      convertView = inflater.inflate(R.layout.lvg_chat_messages_item, parent, false);
      holder = new ViewHolder();
      holder.layout = (LinearLayout) convertView.findViewById(R.id.message_layout);
      holder.content = (TextView) convertView.findViewById(R.id.message_content);
      holder.time = (TextView) convertView.findViewById(R.id.message_time);
      holder.date = (TextView) convertView.findViewById(R.id.date);
      holder.messageBox = convertView.findViewById(R.id.message_box);
      holder.timeBox = convertView.findViewById(R.id.time_box);
      holder.image = (ImageView) convertView.findViewById(R.id.image_content);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    Message message = getContact(position);
    holder.content.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_roman)));
    holder.time.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_regular)));
    // Odd positions (1, 3, …) go on the left with bubble3, and even positions go on the right with
    // bubble2.
    boolean isMe = position % 2 == 1;
    // The header is hidden explicitly on the other rows because a recycled row may still have it
    // visible.
    if(position == 0){
      holder.date.setVisibility(View.VISIBLE);
      holder.date.setTypeface(LvgBaseApplication.getTypeface(context, context.getString(R.string.helveticaneue_regular)));
    }else{
      holder.date.setVisibility(View.GONE);
    }
    // Content containing "/storage/" is treated as a file path: it is decoded into a bitmap and
    // shown in place of the text.
    if(message.getContent().contains("/storage/")){
      holder.image.setImageBitmap(BitmapFactory.decodeFile(message.getContent()));
      holder.image.setVisibility(View.VISIBLE);
      holder.content.setVisibility(View.GONE);
    }else{
      holder.image.setVisibility(View.GONE);
      holder.content.setText(message.getContent());
      holder.content.setVisibility(View.VISIBLE);
    }
    // Every row shows the same time text.
    holder.time.setText("1m");

    // New params are made on each bind, so a recycled row gets no margins from its previous side.
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
    );

    if (isMe) {
      // Margins are in pixels: 17 on the bubble's outer side and 4 on top.
      lp.setMargins(17, 4, 0, 0);

      holder.layout.setGravity(Gravity.LEFT);
      holder.messageBox.setBackgroundResource(R.drawable.bubble3);
    } else {
      lp.setMargins(0, 4, 17, 0);

      holder.layout.setGravity(Gravity.RIGHT);
      holder.messageBox.setBackgroundResource(R.drawable.bubble2);
    }
    holder.timeBox.setLayoutParams(lp);
    return convertView;
  }
}
