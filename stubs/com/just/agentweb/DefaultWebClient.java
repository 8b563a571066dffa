// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb): here only the choice of what a link
// to another app does. The app's own clients handle such links (BrowseActivity asks with a TipBar),
// so the stand-in keeps no behaviour for it.
package com.just.agentweb;

public class DefaultWebClient {

    public enum OpenOtherPageWays {
        ASK
    }
}
