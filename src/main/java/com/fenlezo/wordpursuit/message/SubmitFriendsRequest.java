/*
 * Request to the "submitFriends" path carrying an array of friend IDs that getBodyString writes
 * into the text the base Request hashes.
 */
package com.fenlezo.wordpursuit.message;

public class SubmitFriendsRequest extends Request
{
   String[] friends;

   public SubmitFriendsRequest()
   {
      servletPath = "submitFriends";
   }

   public String[] getFriends()
   {
      return friends;
   }

   public void setFriends(String[] friends)
   {
      this.friends = friends;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("friends={");

      for (String friend : friends)
      {
         // Each ID is followed by a comma, so a and b render as friends={a,b,}.
         sb.append(friend).append(",");
      }

      sb.append("}");

      return sb.toString();
   }

}
