/*
 * Web request callback: the response with its status and request tag, or an error.
 */
package com.bm.thetrickcentre.interfaces;

public interface IWebService {

    void processResponse(String responseObject, int mStatusCode, String requestFor);

    void processErrorResponse(String responseObject, int mStatusCode);

}
