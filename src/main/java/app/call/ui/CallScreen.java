/*
 * Contract for a call screen: it exposes its chat panel and call controller, control visibility,
 * hang-up handling, listeners and the room id.
 */
package app.call.ui;

import app.chat.AnswerInfo;
import app.chat.QuizQuestion;

public interface CallScreen
{
    ChatPanelBase getChatPanel();
    
    CallController getCallController();

	void setCallListener(CallController.CallEvents listener);

	void showControls();

	void endCall();

	void setEventListener(AnswerInfo answerInfo);

	void setStatusListener(QuizQuestion question);

	void hideControls();

	void onCallHangUp();

	String getRoomId();

}
