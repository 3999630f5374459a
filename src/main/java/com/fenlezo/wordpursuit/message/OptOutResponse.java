/*
 * Reply that can carry an optOut flag back to the client; the flag is not written into its body
 * string, which stays empty.
 */
package com.fenlezo.wordpursuit.message;

public class OptOutResponse extends Response
{
   boolean optOut;

   public OptOutResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   public boolean isOptOut()
   {
      return optOut;
   }

   public void setOptOut(boolean optOut)
   {
      this.optOut = optOut;
   }

   @Override
   protected String getBodyString()
   {
      return "";
   }

}
