/*
 * Score entry for one user on one level, used in record lists. compareTo orders records by score
 * from highest to lowest, and on a tie by earlier timestamp first. equals and hashCode look only
 * at facebookID, so ordering and identity rest on different fields.
 */
package com.fenlezo.wordpursuit.message;

public class Record implements Comparable<Record>
{
   public int levelID;
   /**
    * The empty-string default is always replaced by the constructor argument, which may be null.
    */
   public String facebookID = "";
   public String userName;
   public int score;
   public long timestamp;

   // ------------------------------------------------------------------------------------
   public Record(String facebookID, String userName, int levelID, int score, long timestamp)
   {
      this.facebookID = facebookID;
      this.userName = userName;
      this.levelID = levelID;
      this.score = score;
      this.timestamp = timestamp;
   }

   // ------------------------------------------------------------------------------------
   @Override
   public int compareTo(Record that)
   {
      if (this.score == that.score)
      {
         // On a tie the earlier timestamp sorts first; for example, two scores of 80 at times 100
         // and 200 order as the 100 record, then the 200 record.
         return Long.compare(this.timestamp, that.timestamp);
      }

      // With this.score 90 and that.score 70 the result is -20, so the 90 record sorts before the
      // 70 one.
      return that.score - this.score; // reverse order, highest score ranked higher
   }

   // ----------------------------------------------------------------------------
   @Override
   public boolean equals(Object obj)
   {
      boolean equals = false;

      if (obj instanceof Record)
      {
         Record that = (Record) obj;

         // Two records that both have a null facebookID are equal, and a null ID never equals a
         // non-null one.
         if (this.facebookID == null)
         {
            if (that.facebookID == null)
            {
               equals = true;
            }
         }
         else
         {
            equals = this.facebookID.equals(that.facebookID);
         }
      }

      return equals;
   }

   // ----------------------------------------------------------------------------
   @Override
   public int hashCode()
   {
      // Hashes only facebookID, with 0 for null, which keeps it consistent with equals, so records
      // that are equal by ID share a hash.
      return (this.facebookID == null) ? 0 : this.facebookID.hashCode();
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append("Record[");
      // The text shows ID, name, level and score but not the timestamp.
      sb.append(this.facebookID).append(",");
      sb.append(this.userName).append(",");
      sb.append(this.levelID).append(",");
      sb.append(this.score).append("]");

      return sb.toString();
   }
}
