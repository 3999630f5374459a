/*
 * Reply to a purchase submission with only the base Response fields; its body string is empty, so
 * toString ends after requestTimestamp.
 */
package com.fenlezo.wordpursuit.message;

public class SubmitPurchaseInfoResponse extends Response
{
   // ---------------------------------------------------------------------------
   public SubmitPurchaseInfoResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   @Override
   protected String getBodyString()
   {
      return "";
   }
}
