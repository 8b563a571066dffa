// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb): here only the choice of what a link
// to another app does (see WebViewClient).
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
