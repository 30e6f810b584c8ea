/*
 * Callback that receives a single chat response string through onChatResponse.
 */
package me.Ralvimex.utils;

public interface ChatResponse {
    void onChatResponse(String response);
}
