/*
 * Reply carrying a list of Record entries, each rendered by Record.toString inside braces after
 * Response's header.
 */
package com.fenlezo.wordpursuit.message;

import java.util.List;

public class RecordsResponse extends Response
{
   List<Record> records;

   // ---------------------------------------------------------------------------
   public RecordsResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   public List<Record> getRecords()
   {
      return records;
   }

   public void setRecords(List<Record> records)
   {
      this.records = records;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("records={");

      for (Record record : this.records)
      {
         // Each record is followed by a comma, so one record gives
         // records={Record[id,name,2,40],}; and an empty list gives records={};.
         sb.append(record.toString()).append(",");
      }

      sb.append("};");

      return sb.toString();
   }

}
