/*
 * Receives either a server Response or the failed Request together with its exception.
 */
package com.fenlezo.wordpursuit.message;

public interface ServerCallback
{
   public void onResponse(Response res);

   public void onException(Request req, Exception e);
}
