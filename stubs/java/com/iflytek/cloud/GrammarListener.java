// Stand-in for the iflytek speech SDK's GrammarListener: told when a grammar build ends (error null on success).
package com.iflytek.cloud;

public interface GrammarListener {
	void onBuildFinish(String grammarId, SpeechError error);
}
