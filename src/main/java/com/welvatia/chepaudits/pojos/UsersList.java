/*
 * Loads Users rows from the database through a cursor, one Users per result row, and keeps one
 * shared, lazily built list of all users. Lookups by identifier or key go through that cached
 * list. Login checks compare the given credentials with the saved parameters, and succeed only
 * when the saved username also resolves to a cached user.
 */
package com.welvatia.chepaudits.pojos;

import android.content.Context;
import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;

public class UsersList extends BaseDatasetList{

private static final long serialVersionUID = 1l;

    public UsersList() throws Exception{
        super();
        // exampleElement gives the base list a Users instance to work from.
        exampleElement=new Users();
    }

        public void populateList() throws Exception{
                selectAll();
        }
    
        /**
         * Appends to the existing list without clearing it, so a second call adds every row again.
         * Rows come back in userID order.
         */
        public void selectAll() throws Exception{
                String sql="select * from users order by userID";
 
		Cursor cursor =DBInterface.executeQuery(sql);
		
		Users working=null;
		while (cursor.moveToNext()) {
                    working=new Users();
                    working.populateFromResultSet(cursor);
	            list.add(working);
		}
		DBInterface.closeResultSet(cursor);
        }
    
    
           /**
            * Builds a fresh list for an arbitrary query and closes the cursor once all rows are
            * read.
            */
           private static UsersList getUsersList(String sql) throws Exception{
                UsersList usersList=new UsersList();
		Cursor cursor =DBInterface.executeQuery(sql);
		
		Users working=null;
		while (cursor.moveToNext()) {
                    working=new Users();
                    working.populateFromResultSet(cursor);
	            usersList.add(working);
		}
		DBInterface.closeResultSet(cursor);
                    return usersList;
        }
    
            /**
             * Each row replaces the previous one, so the last row is returned. If there are no
             * rows, the result is a new Users with default values, such as userID 0.
             */
            private static Users getUsers(String sql) throws Exception{
		Users working=new Users();
		Cursor cursor =DBInterface.executeQuery(sql);
		while (cursor.moveToNext()) {
                    working=new Users();
                    working.populateFromResultSet(cursor);
		}
		DBInterface.closeResultSet(cursor);
                    return working;
        }

        /**
         * Synchronized so that concurrent first calls build the cache only once. Once built, it is
         * not refreshed here; setting allInstance to null forces a reload on the next call.
         */
        public static synchronized BaseList getAllInstance() throws Exception {
            if (allInstance==null){
                allInstance=new UsersList();
                allInstance.selectAll();
            }
            return allInstance;
        }
     public static UsersList allInstance;

       /**
        * Matches against the cached list, where each row's identifier is its username.
        */
       public static Users getFromIdentifier(String ident) throws Exception {
            return (Users) UsersList.getAllInstance().getRow(ident);
        }

       public static Users getFromKey(int Key) throws Exception {
            return (Users) UsersList.getAllInstance().getRowFromKey(Key);
        }
       
       /**
        * The password must match exactly, while usernames are compared after lowercasing. For
        * example, a saved "Bob" with "pw" accepts "bob" with "pw". The saved username must also
        * resolve to a cached user; otherwise the result is null.
        */
       public static Users validateLogin(String uname,String pw,Context context) throws Exception{
            SavedParameters sp=SavedParameters.getCurrentSavedParameters(context);
            if (sp.getPassword().equals(pw)==true && sp.getUsername().toLowerCase().equals(uname.toLowerCase()) && getCurrentUser(context)!=null){
                return getCurrentUser(context);
            }
                return null;
       }
       
      /**
       * Trims the saved username before the lookup. When no user is found, it logs the name and
       * the cached list size and returns null.
       */
      public static Users getCurrentUser(Context activity) throws Exception {
       
         SavedParameters sp=SavedParameters.getCurrentSavedParameters(activity);
         Users user = UsersList.getFromIdentifier(sp.getUsername().trim());
         if (user==null){
            Logger.errorLog("Error getting user - "+sp.getUsername()+":"+getAllInstance().size(), null);
         }
         
         return user;
      }


}
