/*
 * Base class for server replies. The constructor copies the request's reference number, timestamp
 * and servlet path so that a reply can be paired with its request. toString renders these together
 * with the status, message and timing fields, ahead of a subclass body. statusCode holds one of
 * the four constants and stays 0, SUCCESS, until it is set.
 */
package com.fenlezo.wordpursuit.message;

public abstract class Response
{
   public static final int SUCCESS = 0;
   public static final int INVALID_HASH = 1;
   public static final int EXCEPTION = 2;
   public static final int ERROR = 3;

   int requestRefNum;
   /**
    * Stays 0 until setTimestamp is called; the constructor does not set it.
    */
   long timestamp;
   /**
    * Passed in by whoever builds the reply; it is kept apart from timestamp, which only
    * setTimestamp fills.
    */
   long receiveTimestamp;
   long requestTimestamp;
   String servletPath;
   int statusCode;
   String message;

   public Response(Request originalRequest, long receiveTimestamp)
   {
      this.receiveTimestamp = receiveTimestamp;
      // Reads the request's package-level fields directly, so originalRequest must not be null.
      this.requestTimestamp = originalRequest.timestamp;
      this.requestRefNum = originalRequest.requestRefNum;
      this.servletPath = originalRequest.servletPath;
   }

   public String getServletPath()
   {
      return servletPath;
   }

   public void setTimestamp()
   {
      this.timestamp = System.currentTimeMillis();
   }

   public int getRequestRefNum()
   {
      return requestRefNum;
   }

   public int getStatusCode()
   {
      return statusCode;
   }

   public void setStatusCode(int statusCode)
   {
      this.statusCode = statusCode;
   }

   public long getTimestamp()
   {
      return timestamp;
   }

   public String getMessage()
   {
      return message;
   }

   public void setMessage(String message)
   {
      this.message = message;
   }

   public long getReceiveTimestamp()
   {
      return this.receiveTimestamp;
   }

   public long getRequestTimestamp()
   {
      return this.requestTimestamp;
   }

   @Override
   public String toString()
   {
      StringBuilder sb = new StringBuilder();

      // A reply to a memo request with status 0 and no message starts
      // memo==>requestRefNum=...;statusCode=0;message=null;.
      sb.append(servletPath).append("==>");
      sb.append("requestRefNum=").append(requestRefNum).append(";");
      sb.append("statusCode=").append(statusCode).append(";");
      sb.append("message=").append(message).append(";");
      sb.append("timestamp=").append(timestamp).append(";");
      sb.append("receiveTimestamp=").append(receiveTimestamp).append(";");
      sb.append("requestTimestamp=").append(requestTimestamp).append(";");
      sb.append(getBodyString());

      return sb.toString();
   }

   protected abstract String getBodyString();

}
