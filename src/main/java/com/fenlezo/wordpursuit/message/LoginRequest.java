/*
 * Login request to the "login" path, carrying the client's last download-sync time, stage count,
 * coin counts, Android level and app version. getBodyString appends lastDownSync, stageCount,
 * appVersion and androidLevel as key=value; pairs after the base fields that Request.toString
 * writes.
 */
package com.fenlezo.wordpursuit.message;

public class LoginRequest extends Request
{
   long lastDownSync; // timestamp, the last time the client
                      // downloaded data from the server
   int stageCount;
   /**
    * Coin counts are plain ints that stay 0 until their setters are called.
    */
   int goldCoin;
   int silverCoin;
   int androidLevel;
   int appVersion;

   public LoginRequest()
   {
      servletPath = "login";
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      // The keys and their order are fixed text: reordering or renaming a pair changes
      // Request.toString, and with it any hash computed over it. For example, a fresh request with
      // only appVersion 12 set gives lastDownSync=0;stageCount=0;appVersion=12;androidLevel=0;.
      sb.append("lastDownSync=").append(this.lastDownSync).append(";");
      sb.append("stageCount=").append(this.stageCount).append(";");
      sb.append("appVersion=").append(this.appVersion).append(";");
      sb.append("androidLevel=").append(this.androidLevel).append(";");

      return sb.toString();
   }

   public long getLastDownSync()
   {
      return lastDownSync;
   }

   public void setLastDownSync(long lastDownSync)
   {
      this.lastDownSync = lastDownSync;
   }

   public int getStageCount()
   {
      return stageCount;
   }

   public void setStageCount(int stageCount)
   {
      this.stageCount = stageCount;
   }

   public int getAppVersion()
   {
      return appVersion;
   }

   public void setAppVersion(int appVersion)
   {
      this.appVersion = appVersion;
   }

   public int getAndroidLevel()
   {
      return androidLevel;
   }

   public void setAndroidLevel(int androidLevel)
   {
      this.androidLevel = androidLevel;
   }

   public int getGoldCoin()
   {
      return goldCoin;
   }

   public void setGoldCoin(int goldCoin)
   {
      this.goldCoin = goldCoin;
   }

   public int getSilverCoin()
   {
      return silverCoin;
   }

   public void setSilverCoin(int silverCoin)
   {
      this.silverCoin = silverCoin;
   }

}
