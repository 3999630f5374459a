/*
 * Request sent to the "invitation" servlet path carrying an array of invitee IDs. getBodyString
 * renders the array so that the base Request.toString, and any hash computed over it, include it.
 */
package com.fenlezo.wordpursuit.message;

public class InvitationRequest extends Request
{
   String[] inviteeFacebookIDs;

   // ---------------------------------------------------------------------------
   public InvitationRequest()
   {
      servletPath = "invitation";
   }

   public String[] getInviteeFacebookIDs()
   {
      return inviteeFacebookIDs;
   }

   public void setInviteeFacebookIDs(String[] inviteeFacebookIDs)
   {
      this.inviteeFacebookIDs = inviteeFacebookIDs;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("inviteFacebookIDs={");

      if (inviteeFacebookIDs != null)
      {
         for (String id : inviteeFacebookIDs)
         {
            // Each ID gets a trailing comma, so IDs a and b give inviteFacebookIDs={a,b,}, while a
            // null or empty array gives inviteFacebookIDs={}.
            sb.append(id).append(",");
         }
      }

      sb.append("}");

      return sb.toString();
   }
}
