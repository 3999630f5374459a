/*
 * Reply to a send-item call that carries only the base Response fields, so its body string is
 * empty.
 */
package com.fenlezo.wordpursuit.message;

public class SendItemResponse extends Response
{
   public SendItemResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   @Override
   protected String getBodyString()
   {
      return "";
   }

}
