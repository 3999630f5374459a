/*
 * Request to the "itemRequest" path that bundles a list of ItemRequest entries. getBodyString
 * renders each entry's own toString into the text that the base Request builds and hashes.
 */
package com.fenlezo.wordpursuit.message;

import java.util.List;

public class ItemRequestRequest extends Request
{
   List<ItemRequest> itemRequests;

   // ---------------------------------------------------------------------------
   public ItemRequestRequest()
   {
      servletPath = "itemRequest";
   }

   public List<ItemRequest> getItemRequests()
   {
      return itemRequests;
   }

   public void setItemRequests(List<ItemRequest> itemRequests)
   {
      this.itemRequests = itemRequests;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("itemRequests=");

      if (itemRequests != null)
      {
         for (ItemRequest itemReq : itemRequests)
         {
            // Entries are joined with trailing commas and no braces, so two entries give
            // itemRequests=[a,KEY,1],[b,LIFE,2], and an empty list gives just itemRequests=.
            sb.append(itemReq.toString()).append(",");
         }
      }
      else
      {
         // A null list is written as the literal null, unlike an empty list, so the two produce
         // different text and different hashes.
         sb.append("null");
      }

      return sb.toString();
   }
}
