/*
 * Reply to an item-request call that carries only the base Response fields, so its body string is
 * empty.
 */
package com.fenlezo.wordpursuit.message;

public class ItemRequestResponse extends Response
{
   public ItemRequestResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   @Override
   protected String getBodyString()
   {
      return "";
   }

}
