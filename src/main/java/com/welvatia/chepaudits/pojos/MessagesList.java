/*
 * Loads Messages rows from the database into a list and keeps one shared, lazily loaded copy that
 * the static helpers query. getAllInstance builds that cache on first use through selectAll.
 * getFromIdentifier, getFromKey, getChangedMessages, anyUnread and getUnreadCount all read from
 * the cache and never re-query the database once it exists.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class MessagesList extends BaseDatasetList {

    private static final long serialVersionUID = 1L;
    /**
     * This field is public and mutable, so other code can reset or replace the cached list;
     * getAllInstance fills it only while it is null.
     */
    public static MessagesList allInstance;

    public MessagesList() throws Exception {
        super();
        exampleElement = new Messages();
    }

    @Override
    public void populateList() throws Exception {
        selectAll();
    }

    public void selectAll() throws Exception {
    	// Descending order puts the highest messageID first. Rows are appended to the inherited
    	// list without clearing it, so a second call on the same instance adds the rows again.
    	Cursor rs = DBInterface.executeQuery("select * from messages order by messageID desc");
        while (rs.moveToNext()) {
            Messages messages = new Messages();
            messages.populateFromResultSet(rs);
            list.add(messages);            
        }
        DBInterface.closeResultSet( rs);
    }


    private static MessagesList getMessagesList(String sql) throws Exception {
        MessagesList messagesList = new MessagesList();
        
        Cursor rs = DBInterface.executeQuery(sql);
        while (rs.moveToNext()) {
            Messages messages = new Messages();
            messages.populateFromResultSet(rs);
            messagesList.add(messages);            
        }
        DBInterface.closeResultSet( rs);

        return messagesList;
    }
    
    private static Messages getMessages(String sql) throws Exception {
        Messages  messages = new  Messages();
        
        Cursor rs = DBInterface.executeQuery(sql);
        while (rs.moveToNext()) {
             messages = new  Messages();
            messages.populateFromResultSet(rs);
        }
        DBInterface.closeResultSet( rs);

        return messages;
    }
    /**
     * Synchronized so that concurrent first calls build and load one list rather than two.
     */
    public static  synchronized  BaseList getAllInstance() throws Exception {
        if (allInstance == null) {
            allInstance = new MessagesList();
            allInstance.selectAll();
        }
        
        return allInstance;
    }

    public static Messages getFromIdentifier(String identifier) throws Exception{
        return (Messages) getAllInstance().getRow(identifier);
    }

    public static Messages getFromKey(int key) throws Exception{
        return (Messages) getAllInstance().getRowFromKey(key);
    }
    
    public static MessagesList getChangedMessages() throws Exception {
        MessagesList changedMessagesList = new MessagesList();
        // Builds a new list of the cached messages whose changed-offline flag is 1; the cache
        // itself is left as it is.
        for (int i = 0; i < getAllInstance().size(); i++) {
            Messages messages = (Messages) getAllInstance().getRow(i);
            if (messages.isChangedOffline()) {
                changedMessagesList.add(messages);
            }
        }
        return changedMessagesList;
}

    public static boolean anyUnread() throws Exception {
        for (int i = 0; i < getAllInstance().size(); i++) {
            Messages messages = (Messages) getAllInstance().getRow(i);
            // Returns at the first message without a response date, so an empty cache gives false.
            if (!messages.isRead()) {
                return true;
            }
        }
        return false;
    }
    
    public static String getUnreadCount() throws Exception {
        int count = 0;
        for (int i = 0; i < getAllInstance().size(); i++) {
            Messages messages = (Messages) getAllInstance().getRow(i);
            if (!messages.isRead()) {
                count++;
            }
        }
        // The count is returned as text; for example, five cached messages of which three lack a
        // response date give "3".
        return Integer.toString(count);
    }
    
}
