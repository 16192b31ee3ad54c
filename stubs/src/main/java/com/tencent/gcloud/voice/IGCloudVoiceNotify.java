/*
 * Stand-in for the voice service SDK's notify interface (not rebuilt): the callbacks that the
 * engine delivers, in the signatures the app implements.
 */
package com.tencent.gcloud.voice;

public interface IGCloudVoiceNotify {

    void OnStatusUpdate(int status, String roomName, int costTime);

    void OnJoinRoom(int code, String roomName, int memberID);

    void OnUploadFile(int code, String filePath, String fileID);

    void OnDownloadFile(int code, String filePath, String fileID);

    void OnMemberVoice(int[] members, int count);

    void OnQuitRoom(int code, String roomName);

    void OnSpeechToText(int code, String fileID, String result);

    void OnRecording(char[] pcmData, int length);

    void OnApplyMessageKey(int code);

    void OnPlayRecordedFile(int code, String filePath);

    void OnRoleChanged(int code, String roomName, int memberID, int role);

    void OnMemberVoice(String roomName, int memberID, int status);

    void OnEnableMagicVoice(int code, String magicType, String magicName, boolean enable);

    void OnEnableTranslate(int code, String roomName, boolean enable);

    void OnEvent(int eventId, String info);

    void OnRSTS(int code, int srcLang, int targetLang, String srcText, String roomName, String memberId, int audioLength);

    void OnSpeechTranslate(int code, String srcText, String targetText, String targetFileID, int length);

    void OnStreamSpeechToText(int code, int error, String result, String voicePath);

    void OnTextToSpeech(int code, String text, int length, String filePath);
}
