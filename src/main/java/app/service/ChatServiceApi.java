package app.service;

import android.os.RemoteException;

import com.velbetro.sayhi.ITaskCallback;

/**
 * What the app asks of the chat service when it starts a session.
 */
public interface ChatServiceApi {

    void login(int level, String wallet, String fU, boolean clearData, ITaskCallback callback,
               String displayName, String email, String countryToUpdate, int gender, String remarks,
               String age, String hif, String likeList, String haveList, String haveMe, long flags)
            throws RemoteException;
}
