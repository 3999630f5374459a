/*
 * Request to the "memo" path asking for memos. Its lastGetMemo time is its only body pair, written
 * as lastGetMemo=0; when it was never set.
 */
package com.fenlezo.wordpursuit.message;

public class MemoRequest extends Request
{
   long lastGetMemo;

   public MemoRequest()
   {
      servletPath = "memo";
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("lastGetMemo=").append(this.lastGetMemo).append(";");

      return sb.toString();
   }

   public long getLastGetMemo()
   {
      return lastGetMemo;
   }

   public void setLastGetMemo(long lastGetMemo)
   {
      this.lastGetMemo = lastGetMemo;
   }
}
