/*
 * Shows administrator messages as rows of start date-time and text, reading both from the list
 * held here. UpdateMessages replaces that list without asking the list view to redraw.
 */
package com.zenrelor.ui.account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenrelor.R;
import com.zenrelor.entities.AdminMessage;
import com.zenrelor.utils.DateUtils;

import java.util.List;

public class AdminMessagesAdapter extends ArrayAdapter<AdminMessage> {
    /**
     * Backing list for getCount and getItem; ArrayAdapter's own mutators act on the list given to
     * super instead.
     */
    List<AdminMessage> Messages;

    public AdminMessagesAdapter(Context context, List<AdminMessage> Messages) {
        super(context, 0, Messages);
        this.Messages = Messages;
    }

    /**
     * Changes only the reference; rows update when they are next bound.
     */
    public void UpdateMessages(List<AdminMessage> messages){
        Messages = messages;
    }

    @Override
    public int getCount() {
        return Messages.size();
    }

    @Override
    public AdminMessage getItem (int i) {
        return Messages.get(i);
    }

    @Override
    public long getItemId(int i){
        // Ids are plain positions, not tied to a message.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.message_layout, parent, false);
        }

        AdminMessage Message = getItem(position);

        TextView MessageStartDateTextView = convertView.findViewById(R.id.MessageStartDateTextView);
        TextView MessageTextTextView = convertView.findViewById(R.id.MessageTextTextView);

        // The pattern, in Java date-pattern letters, gives day/month/year then 24-hour
        // hours:minutes; the conversion itself is done by DateUtils.FormatDateTime.
        MessageStartDateTextView.setText(DateUtils.FormatDateTime(Message.StartDateTime, "dd/MM/yyyy HH:mm"));
        MessageTextTextView.setText(Message.MessageText);

        return convertView;
    }
}
