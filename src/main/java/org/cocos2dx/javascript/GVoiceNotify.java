/*
 * Receives the voice library's event callbacks and mostly just logs them. Only three of them reach
 * the game. A join with code 8193 turns the speaker on and sends "code,memberID" to the script
 * layer, and a quit with code 8198 turns the speaker off. A member-voice update sends the member
 * id list to the script side on the GL thread. The remaining callbacks print their arguments or do
 * nothing.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import com.tencent.gcloud.voice.IGCloudVoiceNotify;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class GVoiceNotify implements IGCloudVoiceNotify {

	@Override
	public void OnStatusUpdate(int status, String roomName, int costTime) {
			Log.v("语音", "OnStatusUpdate 事件");
	}

	/**
	 * 进入房间回调
	 */
	@Override
	public void OnJoinRoom(int code, String roomName, int memberID) {
		// Any other code is dropped without a log, so the script side hears nothing about that
		// join.
		if (code == 8193) {
			Log.v("语音", " 进入房间成员id："+memberID);
			AppActivity.GVoiceOpenSpeaker();
			// Both values travel as one string; code 8193 with member 5 gives "8193,5".
			AppActivity.android_call_cocos_joinRoomCallback(code +","+memberID);
			Log.v("语音", "OnJoinRoom 事件，加入房间成功："+roomName);
		} 
	}


	@Override
	public void OnUploadFile(int code, String filePath, String fileID) {  
		Log.v("语音", "OnUploadFile 事件");
	}

	@Override
	public void OnDownloadFile(int error, String filePath, String fileID) {  
		Log.v("语音", "OnDownloadFile 事件");
	} 

	@Override
	public void OnMemberVoice(int[] members, int count) {
		Log.v("语音", "OnMemberVoice 事件"+members);
		Log.v("语音", "OnMemberVoice 成员数"+count);
		for (int i = 0; i< members.length; i++){    
			Log.v("语音", "OnMemberVoice 事件成员  "+members[i]);
		}
		// Members {3,7} build "3,7," here, and the cut below turns that into "3,7"; an empty array
		// leaves an empty string.
		StringBuffer memberList = new StringBuffer();
		for (int i = 0; i< members.length; i++){
			memberList.append(members[i]+",");
		}
		String memberText=memberList.toString();
		Log.v("语音", "OnMemberVoice 字符串"+memberText);
		// drop the trailing comma
		String trimmed = memberText.isEmpty() ? memberText : memberText.substring(0,memberText.length()-1);
			Log.v("语音", "OnMemberVoice 字符串"+trimmed);
		// The script call is posted through runOnGLThread instead of running on the thread that
		// delivered this callback; the Runnable captures trimmed.
		AppActivity.app.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// The ids are wrapped in double quotes inside the evaluated script, so the
				// JavaScript side gets one comma-separated string.
				Cocos2dxJavascriptJavaBridge.evalString(
						"AndriodToCocos2dx.android_call_cocos_SpeakerStateCallback((\"" + trimmed + "\"));");

			}
		});
	}
	
	@Override
	public void OnQuitRoom(int code, String roomName) {
		// Only this code turns the speaker off; other quit codes are ignored.
		if (code == 8198) {
			AppActivity.GVoiceCloseSpeaker();
			Log.v("语音", "OnQuitRoom 事件，退出房间成功："+roomName);
		}
	}
 
	@Override
	public void OnSpeechToText(int code, String fileID, String result) {  
		Log.v("语音", "OnSpeechToText 事件");
	} 

	@Override
	public void OnRecording(char[] PCMData, int length) {  
		Log.v("语音", "OnRecording 事件");
	} 
	   
	@Override
	public void OnApplyMessageKey(int errorCode) {
		Log.v("语音", "OnApplyMessageKey 事件");
	}

	@Override
	public void OnPlayRecordedFile(int code, String filePath) {
		Log.v("语音", "OnPlayRecordedFile 事件");
	}
	
	
	
	@Override
	public void OnRoleChanged(int arg0, String arg1, int arg2, int arg3) {
		// Prints to standard output instead of going through the Log tag the methods above use.
		System.out.println("OnRoleChanged: \tCode: " + arg0 + "\t" + "RoomName: " + arg1 + "\t" + "MemberId: " + arg2
				+ "\t" + "Role: " + arg3 + "\t");
	}

	@Override
	public void OnMemberVoice(String arg0, int arg1, int arg2) {
		System.out.println("OnMemberVoice in multi room: " + "\t" + "Room name: " + arg0 + "\t" 
				+ "MemberId: " + arg1 + "\t" + "Status: " + arg2 + "\t");
	}
	
	@Override
	public void OnEnableMagicVoice(int arg0, String arg1, String arg2, boolean arg3) {
		System.out.println("OnMemberVoice in multi room: " + "\t" + "Room name: " + arg1 + "\t" 
				+ "MemberId: " + arg2 + "\t" );
	}

	/**
	 * Empty body, so this event is ignored.
	 */
	@Override
	public void OnEnableTranslate(int arg0, String arg1, boolean arg2) {
		
	}

	@Override
	public void OnEvent(int arg0, String arg1) {
		System.out.println("OnEvent: " + "\t" + "EventId: " + arg0 + "\t" 
				+ "EventInfo: " + arg1 + "\t" );
		
	}

	@Override
	public void OnRSTS(int arg0, int arg1, int arg2, String arg3, String arg4, String arg5, int arg6) {
		System.out.println("OnMemberVoice in multi room: " + "\t" + "Room name: " + arg4 + "\t" 
				+ "MemberId: " + arg5 + "\t");
		
	}

	@Override
	public void OnSpeechTranslate(int arg0, String arg1, String arg2, String arg3, int arg4) {
		System.out.println("OnMemberVoice in multi room: " + "\t" + "Room name: " + arg1 + "\t" 
				+ "MemberId: " + arg0 + "\t" + "Status: " + arg4 + "\t");
		
	}

	@Override
	public void OnStreamSpeechToText(int arg0, int arg1, String arg2, String arg3) { 
		// Code 20481 prints the recognized text; any other code prints both codes and the voice
		// path.
		if(arg0 == 20481) {
	        // arg2 识别结果
	        System.out.println("OnStreamSpeechToText 成功" + "\t" + "Result: " + arg2 + "\t");
	    }else { 
	    	 // arg0 错误码
	    	System.out.println("OnStreamSpeechToText 遇到错误" + "\t" + "Code: " + arg0 + "\t" + "ErrCode: " + arg1 + "\t" + "VoicePath: " + arg3 + "\t");
	    }
		
	}

	@Override
	public void OnTextToSpeech(int arg0, String arg1, int arg2, String arg3) {
		System.out.println("OnMemberVoice in multi room: " + "\t" + "Room name: " + arg1 + "\t" 
				+ "MemberId: " + arg3 + "\t");
	}
}
