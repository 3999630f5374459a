/*
 * Login reply carrying a token, the user's records, memos, stage triplets and new friend IDs.
 * getBodyString writes each list after Response's header as a braced group of comma-terminated
 * items closed by "};". A null list renders exactly like an empty one.
 */
package com.fenlezo.wordpursuit.message;

import java.util.List;

public class LoginResponse extends Response
{
   int token;
   List<Record> myRecords;
   List<Memo> memos;
   /**
    * Each int[] must hold at least three elements, because getBodyString reads indexes 0 to 2 and
    * ignores any beyond them.
    */
   List<int[]> stageTriplets;
   List<String> newFriends;

   public LoginResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   public int getToken()
   {
      return token;
   }

   public void setToken(int token)
   {
      this.token = token;
   }

   public List<Record> getMyRecords()
   {
      return myRecords;
   }

   public void setMyRecords(List<Record> records)
   {
      this.myRecords = records;
   }

   public List<Memo> getMemos()
   {
      return memos;
   }

   public void setMemos(List<Memo> memos)
   {
      this.memos = memos;
   }

   public List<int[]> getStageTriplets()
   {
      return stageTriplets;
   }

   public void setStageTriplets(List<int[]> stageTriplets)
   {
      this.stageTriplets = stageTriplets;
   }

   public List<String> getNewFriends()
   {
      return newFriends;
   }

   public void setNewFriends(List<String> newFriends)
   {
      this.newFriends = newFriends;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("token=").append(token).append(";");

      sb.append("myRecords={");

      if (myRecords != null)
      {
         for (Record record : myRecords)
         {
            sb.append(record.toString()).append(",");
         }
      }

      // Each group closes with "};" so sections stay apart; one record gives
      // myRecords={Record[id,name,3,50],}; and no records gives myRecords={};.
      sb.append("};");

      sb.append("memos={");

      if (memos != null)
      {
         for (Memo memo : memos)
         {
            sb.append(memo.toString()).append(",");
         }
      }

      sb.append("};");

      sb.append("stages={");
      if (stageTriplets != null)
      {
         for (int[] triplet : stageTriplets)
         {
            sb.append("[");
            sb.append(triplet[0]).append(",");
            sb.append(triplet[1]).append(",");
            // A triplet {4,2,900} is written as [4,2,900] followed by a comma, so two triplets
            // give stages={[4,2,900],[5,1,300],};.
            sb.append(triplet[2]).append("],");
         }
      }
      sb.append("};");

      sb.append("newFriends={");
      if (newFriends != null)
      {
         for (String friendID : newFriends)
         {
            // Friend IDs are written bare with a trailing comma, so a and b give
            // newFriends={a,b,};.
            sb.append(friendID + ",");
         }
      }
      sb.append("};");

      return sb.toString();
   }

}
