/*
 * Registration request to the "registration" path, carrying the device ID, device model, Android
 * level and app version on top of the base Request fields.
 */
package com.fenlezo.wordpursuit.message;

public class RegistrationRequest extends Request
{
   String deviceID;
   String deviceModel;
   int androidLevel;
   int appVersion;

   // ---------------------------------------------------------------------------
   public RegistrationRequest()
   {
      servletPath = "registration";
   }

   @Override
   protected String getBodyString()
   {
      StringBuilder sb = new StringBuilder();

      // Each field becomes a key=value; pair in this fixed order. Request.toString writes the base
      // fields first and appends this body, so changing the order or the keys changes any hash
      // computed over the request. A null deviceID is written as deviceID=null;.
      sb.append("deviceID=").append(this.deviceID).append(";");
      sb.append("deviceModel=").append(this.deviceModel).append(";");
      sb.append("androidLevel=").append(this.androidLevel).append(";");
      sb.append("appVersion=").append(this.appVersion).append(";");
      // userName is the field inherited from Request, read here through package access.
      sb.append("userName=").append(this.userName).append(";");

      return sb.toString();
   }

   public String getDeviceID()
   {
      return deviceID;
   }

   public void setDeviceID(String deviceID)
   {
      this.deviceID = deviceID;
   }

   public String getDeviceModel()
   {
      return deviceModel;
   }

   public void setDeviceModel(String deviceModel)
   {
      this.deviceModel = deviceModel;
   }

   public int getAndroidLevel()
   {
      return androidLevel;
   }

   public void setAndroidLevel(int androidLevel)
   {
      this.androidLevel = androidLevel;
   }

   public int getAppVersion()
   {
      return appVersion;
   }

   public void setAppVersion(int appVersion)
   {
      this.appVersion = appVersion;
   }

}
