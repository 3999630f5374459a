/*
 * Reply to an invitation request that carries only the base Response fields, so its body string is
 * empty.
 */
package com.fenlezo.wordpursuit.message;

public class InvitationResponse extends Response
{
   public InvitationResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   @Override
   protected String getBodyString()
   {
      return "";
   }

}
