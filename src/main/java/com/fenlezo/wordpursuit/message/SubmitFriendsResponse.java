/*
 * Reply to a friends submission that carries only the base Response fields, so its body string is
 * empty.
 */
package com.fenlezo.wordpursuit.message;

public class SubmitFriendsResponse extends Response
{
   public SubmitFriendsResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   @Override
   protected String getBodyString()
   {
      return "";
   }
}
