/*
 * Reply holding a list of Memo objects, each written through its own toString between braces with
 * a trailing comma after Response's header.
 */
package com.fenlezo.wordpursuit.message;

import java.util.List;

public class MemoResponse extends Response
{
   List<Memo> memos;

   public MemoResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   public List<Memo> getMemos()
   {
      return memos;
   }

   public void setMemos(List<Memo> memos)
   {
      this.memos = memos;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("memos={");

      if (memos != null)
      {
         for (Memo memo : memos)
         {
            sb.append(memo.toString()).append(",");
         }
      }

      // A null list and an empty list both render as memos={};.
      sb.append("};");

      return sb.toString();
   }
}
