/*
 * Registration result returned to the client: an install key, whether a previous install existed,
 * silver and gold coin balances, and a token. getBodyString writes all five as key=value; pairs
 * after Response's header.
 */
package com.fenlezo.wordpursuit.message;

public class RegistrationResponse extends Response
{
   int installKey;
   boolean previousInstall;
   int silverCoinBalance;
   int goldCoinBalance;
   int token;

   public RegistrationResponse(Request originalRequest, long receiveTimestamp)
   {
      super(originalRequest, receiveTimestamp);
   }

   public int getInstallKey()
   {
      return installKey;
   }

   public void setInstallKey(int installKey)
   {
      this.installKey = installKey;
   }

   /**
    * The boolean getter is named hasPreviousInstall, while its setter is setPreviousInstall.
    */
   public boolean hasPreviousInstall()
   {
      return previousInstall;
   }

   public void setPreviousInstall(boolean previousInstall)
   {
      this.previousInstall = previousInstall;
   }

   public int getGoldCoinBalance()
   {
      return goldCoinBalance;
   }

   public void setGoldCoinBalance(int coinBalance)
   {
      this.goldCoinBalance = coinBalance;
   }

   public int getSilverCoinBalance()
   {
      return silverCoinBalance;
   }

   public void setSilverCoinBalance(int silverCoinBalance)
   {
      this.silverCoinBalance = silverCoinBalance;
   }

   public int getToken()
   {
      return token;
   }

   public void setToken(int token)
   {
      this.token = token;
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      // Booleans render as true or false, so a first install with key 7, no coins and token 0
      // gives installKey=7;previousInstall=false;silverCoinBalance=0;goldCoinBalance=0;token=0;.
      sb.append("installKey=").append(this.installKey).append(";");
      sb.append("previousInstall=").append(this.previousInstall).append(";");
      sb.append("silverCoinBalance=").append(this.silverCoinBalance).append(";");
      sb.append("goldCoinBalance=").append(this.goldCoinBalance).append(";");
      sb.append("token=").append(this.token).append(";");

      return sb.toString();
   }
}
