/*
 * Request to the "optOut" path carrying one boolean flag, written as optOut=true or optOut=false
 * with no trailing semicolon.
 */
package com.fenlezo.wordpursuit.message;

public class OptOutRequest extends Request
{
   boolean optOut;

   public OptOutRequest()
   {
      servletPath = "optOut";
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
      StringBuilder sb = new StringBuilder();

      sb.append("optOut=").append(this.optOut);

      return sb.toString();
   }
}
