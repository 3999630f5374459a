/*
 * Request to the "records" path for one level's records, carrying a level ID, a last timestamp and
 * a minimum score, each with a getter and setter.
 */
package com.fenlezo.wordpursuit.message;

public class RecordsRequest extends Request
{
   int levelID;
   long lastTimestamp;
   int minScore;

   // ---------------------------------------------------------------------------
   public RecordsRequest()
   {
      servletPath = "records";
   }

   public int getMinScore()
   {
      return minScore;
   }

   public void setMinScore(int minScore)
   {
      this.minScore = minScore;
   }

   public int getLevelID()
   {
      return levelID;
   }

   public void setLevelID(int levelID)
   {
      this.levelID = levelID;
   }

   public long getLastTimestamp()
   {
      return lastTimestamp;
   }

   public void setLastTimestamp(long lastTimestamp)
   {
      this.lastTimestamp = lastTimestamp;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      // The body holds levelID and lastTimestamp as key=value; pairs; level 5 with no timestamp
      // set gives levelID=5;lastTimestamp=0;, which becomes part of the text Request hashes.
      sb.append("levelID=").append(this.levelID).append(";");
      sb.append("lastTimestamp=").append(this.lastTimestamp).append(";");

      return sb.toString();
   }
}
