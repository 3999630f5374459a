/*
 * Base class for every client request: it holds the shared identity fields, builds a text form of
 * them plus a subclass body, and signs or checks that text with an MD5 digest. Each subclass sets
 * servletPath in its constructor and supplies getBodyString. toString joins the base fields and
 * the body, and computeHash and isHashValid both digest toString() followed by a private key.
 * Every field that appears in toString must be set before computeHash runs, because a later change
 * makes isHashValid return false.
 */
package com.fenlezo.wordpursuit.message;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public abstract class Request
{
   /**
    * Each subclass constructor sets this after this constructor has run; it names the endpoint and
    * also begins the toString text.
    */
   public String servletPath;

   int requestRefNum;
   byte[] hash; // MD5 of the output from this object's toString() + privateKey
   int installKey;
   String userName;
   String facebookID;
   int token;
   /**
    * Set once, when the object is created, and included in toString, so it is part of the hashed
    * text.
    */
   long timestamp = System.currentTimeMillis();

   // ---------------------------------------------------------------------------
   public Request()
   {
      // A random int that can take any value, negative included; Response copies it so that a
      // reply can be matched to its request.
      this.requestRefNum = new Random().nextInt();
   }

   // ---------------------------------------------------------------------------
   // Compute an MD5 of the output from this object's toString() + privateKey
   public void computeHash(String privateKey)
   {
      String fullText = this.toString() + privateKey;

      this.hash = md5(fullText);
   }

   // ---------------------------------------------------------------------------
   // Check the stored hash against an MD5 of this object's toString() + privateKey
   public boolean isHashValid(String privateKey)
   {
      boolean isValid = false;
      String fullText = this.toString() + privateKey;

      // Recomputes the digest from the current field values, so it matches only if every field in
      // toString is unchanged since computeHash ran with the same key.
      byte[] computedHash = md5(fullText);

      try
      {
         // A null digest on either side gives false, never a match.
         isValid = computedHash != null && this.hash != null
               && MessageDigest.isEqual(this.hash, computedHash);
      }
      catch (Exception e)
      {
         // do nothing
      }

      return isValid;
   }

   // ---------------------------------------------------------------------------
   public byte[] md5(String message)
   {
      byte[] digest = null;

      try
      {
         MessageDigest md = MessageDigest.getInstance("MD5");

         // getBytes() uses the platform default charset, so both sides must encode non-ASCII text
         // the same way for their digests to agree.
         digest = md.digest(message.getBytes());
      }
      catch (NoSuchAlgorithmException e)
      {
      }

      // Stays null if MD5 is not available.
      return digest;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      sb.append(this.servletPath).append("==>");
      sb.append("requestRefNum=").append(this.requestRefNum).append(";");
      // The installKey value is labelled installID in this text.
      sb.append("installID=").append(this.installKey).append(";");
      sb.append("userName=").append(this.userName).append(";");
      sb.append("facebookID=").append(this.facebookID).append(";");
      sb.append("token=").append(this.token).append(";");
      sb.append("timestamp=").append(this.timestamp).append(";");
      // The subclass body comes last, so its exact format is part of what the hash covers.
      sb.append(this.getBodyString());

      return sb.toString();
   }

   protected abstract String getBodyString();

   public int getInstallKey()
   {
      return installKey;
   }

   public void setInstallKey(int value)
   {
      this.installKey = value;
   }

   public String getFacebookID()
   {
      return facebookID;
   }

   public void setFacebookID(String facebookID)
   {
      this.facebookID = facebookID;
   }

   public int getToken()
   {
      return token;
   }

   public void setToken(int token)
   {
      this.token = token;
   }

   public long getTimestamp()
   {
      return timestamp;
   }

   public int getRequestRefNum()
   {
      return requestRefNum;
   }

   public String getUserName()
   {
      return userName;
   }

   public void setUserName(String userName)
   {
      this.userName = userName;
   }

   public byte[] getHash()
   {
      return hash;
   }

}
