/*
 * Applies a list of server events to local state, in list order, on the calling thread.
 * handleEvents switches on each event's code. "esm" carries system events keyed by "gt" that
 * adjust points or post messages to the message center. A few codes such as "nb" and "na" update a
 * buddy directly, and "aha" events are passed to the static handleEvent. Every other code first
 * resolves or builds the sender's Contact, then handles "n" text and "np" picture messages.
 * handleEvent dispatches on the "k" field for calls, matches, gifts, likes and rewards, mostly
 * through BuddyStore and local broadcasts.
 */
package com.velbetro.sayhi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;
import java.util.concurrent.ExecutorService;

import app.api.request.OthersProfileRequest;
import app.billing.AppUtil;
import app.billing.IntValue;
import app.buddy.AppPrefs;
import app.buddy.BuddyStore;
import app.buddy.ChatEventNotifier;
import app.buddy.NotificationHelper;
import app.call.AvatarHelper;
import app.call.request.DeclineRequest;
import app.call.request.FriendDeclineRequest;
import app.chat.Contact;
import app.chat.Event;
import app.chat.Gift;
import app.chat.UserProfile;
import app.request.ConnectionChecker;
import app.request.GiftListRequest;
import events.EventDispatcher;
import work.WorkerTask;
import broadcast.LocalBroadcaster;
import live.brainbattle.R;
import live.brainbattle.TrackingInstant;

import org.json.JSONObject;

/**
 * Handles events received from the server.
 */

public final class EventHandler {

  /**
   * Used for resources, the content resolver and the message-center contact in handleEvents; the
   * static handleEvent takes its own Context instead.
   */
  protected final Context context;

  /**
   * Only told about account deletion, that is gt 9 with a non-zero d.
   */
  protected final ChatService appState;

  /**
   * Receives the system messages, chat notifications and error broadcasts produced by
   * handleEvents; handleEvent reports through ChatService.resultNotifier instead.
   */
  protected final ChatEventNotifier messageSender;

  public EventHandler(Context context, ChatService appState, ChatEventNotifier sender) {
    this.appState = appState;
    this.context = context;
    this.messageSender = sender;
  }

  /**
   * No try block wraps the loop, so an exception while handling one event leaves the method and
   * the later events in the list are not handled. Each branch ends with continue, which moves on
   * to the next event.
   */
  public final void handleEvents(List<Event> events) throws Exception {
    for (Event event : events) {
      final String em = event.getCode();
      event.toString();
      switch (em) {
        // Code "o" is accepted and ignored.
        case "o": {
          break;
        }

        case "esm" : {
          JSONObject js = event.getJson();
          // Every path under "esm" ends in continue, so these events never reach the default
          // branch below.
          final int eType = js.getInt("gt");
          Contact me;
          long timeSent;
          switch (eType) {
            case 3: {
              // d is the number of points added; a value of -1 or lower skips the whole event.
              final int points = event.getInt2("d");
              if (points > -1) {
                // With "pts" the sequence is set to that absolute value. Without it, d is added to
                // the current BuddyStore.latestSeq, e.g. 120 plus d = 30 gives 150.
                if (event.hasField("pts")) {
                  BuddyStore.updateLatestSeq(event.getInt2("pts"), event.getTime());
                } else {
                  BuddyStore.updateLatestSeq(BuddyStore.latestSeq + points,
                      event.getTime());
                }
                timeSent = event.getTime();
                me = AppUtil.getMessageCenterItem(context);
                if (event.hasField("k")) {
                  final int bType = event.getInt2("k");
                  int msgRes = R.string.sys_msg_new_points_added;

                  // Bonus type 5 swaps in the phone-invite text and schedules BackgroundTask(2) on
                  // BuddyStore.executor, whether or not a message is then shown.
                  if (bType == 5) {
                    msgRes = R.string.bonus_message_invite_phone;

                    event.getJson().getJSONObject("t");

                    BuddyStore.executor.execute(new BackgroundTask(2, this));
                  }

                  // With "k" present a message is posted only for positive points; without "k",
                  // even zero points produce the points-added message.
                  if (points > 0) {
                    messageSender.onSystemMessage(timeSent, me, context.getString(msgRes, String.valueOf(points)));
                  }
                } else {
                    messageSender.onSystemMessage(timeSent, me, context.getString(R.string.sys_msg_new_points_added, String.valueOf(points)));
                }
              }
            }
            continue;
            default: {
              switch (eType) {
                case 5:
                  timeSent = event.getTime();
                  me = AppUtil.getMessageCenterItem(context);
                  int iStrID;
                  // d selects the text: 1 and any unlisted value give the plain abuse warning,
                  // while 2 to 6 name what was removed from the profile.
                  final int errType = event.getInt2("d");
                  switch ((int) errType) {
                    case 1:
                    default:
                      iStrID = R.string.sys_msg_abuse_warning;
                      break;
                    case 2:
                      iStrID = R.string.profile_removed_introduction;
                      break;
                    case 3:
                      iStrID = R.string.profile_removed_name;
                      break;
                    case 4:
                      iStrID = R.string.profile_removed_avatar;
                      break;
                    case 5:
                      iStrID = R.string.profile_removed_photo;
                      break;
                    case 6:
                      iStrID = R.string.profile_removed_others;
                      break;
                  }
                  String content = context.getString(iStrID);
                  // Removal texts get the abuse warning appended, e.g. d = 4 yields the
                  // avatar-removed text followed by the warning.
                  if (errType >= 2 && errType <= 6) {
                    content += context.getString(R.string.sys_msg_abuse_warning);
                  }
                  messageSender.onSystemMessage(timeSent, me, content);
                  continue;

                case 7: {
                  me = AppUtil.getMessageCenterItem(context);
                  // The message-center contact is marked as updated now, before the message is
                  // posted.
                  me.setUpdateTime(System.currentTimeMillis());

                  timeSent = event.getTime();
                  // Sets bit 4 of BuddyStore.lastActionTime and keeps its other bits as they are.
                  BuddyStore.lastActionTime |= 4L;
                  messageSender.onSystemMessage(timeSent, me,
                      context.getString(R.string.sys_msg_account_suspended, "appeals@mail.example"));

                  // WorkerTask(3) runs on a new thread of its own rather than on an executor.
                  new Thread(new WorkerTask(3)).start();
                }
                continue;

              case 9: {
                  // d = 0 means the deletion failed. Any other value broadcasts code 407 and then
                  // lets ChatService react to the deleted account.
                  if (event.getInt2("d") == 0) {
                    messageSender.broadcastErrorMessage(context.getString(R.string.delete_account_result_failed));
                  } else {
                    messageSender.broadcastErrorCode(407, context.getString(R.string.account_deleted));
                    appState.onAccountDeleted();
                  }
                }
                continue;

                case 14: {
                  timeSent = event.getTime();

                  me = AppUtil.getMessageCenterItem(context);

                  // The "d" string is inserted into the banned-response text.
                  messageSender.onSystemMessage(timeSent, me, context.getString(R.string.report_abuse_response_banned, event.getString2("d")));
                }
                continue;
              case 15: {
                  timeSent = event.getTime();

                  me = AppUtil.getMessageCenterItem(context);

                  messageSender.onSystemMessage(timeSent, me,
                      context.getString(R.string.sys_msg_abuse_warning_video));
                  continue;
                }
              }
              // System event types other than 3, 5, 7, 9, 14 and 15 are dropped.
              continue;
            }
          }
        }

        default: {
          // These four codes are handled before the sender lookup below and never reach it.
          if (em.equals("lp")) {
            Contact me = AppUtil.getMessageCenterItem(context);
            String link = event.getString2("d");
            ExecutorService executor = ChatService.executor;
            messageSender.notifyMessage(event.getTime(), me,
                "Z://" + link);
            continue;
          } else if (em.equals("aha")) {

            // The boolean result of handleEvent is not used here.
            handleEvent(context, event);

            continue;
          } else if (em.equals("nb")) {
            Contact contact = Contact.fromJson(event.getJson());

            OthersProfileRequest.updateHaveMe(context, true, contact.hiNo);

            ChatService.userCache.put(contact.hiNo, contact);

            BuddyStore.refreshBuddy(context.getContentResolver(), contact);

            messageSender.notifyMessage(event.getTime(), contact, 'n' + "://" + contact.hiNo);
            continue;
          } else if (em.equals("na")) {
            Contact contact = Contact.fromJson(event.getJson());
            OthersProfileRequest.updateHaveMe(context, true, contact.hiNo);
            ChatService.userCache.put(contact.hiNo, contact);
            BuddyStore.refreshBuddy(context.getContentResolver(), contact);
            messageSender.notifyMessage(event.getTime(), contact, 'a' + "://" + "");
            continue;
          }

          String senderHiNo = event.getFrom2();
          // Resolves the sender. When none is found, a Contact is built from the event's gender
          // and name plus its optional image, language and country fields.
          Contact contact = TrackingInstant.getUserOrLoad(context, senderHiNo);

          if (contact == null) {
            String recipientDisplayName = event.getName2();
            int cType = event.getGender2();

            contact = new Contact(cType, senderHiNo, recipientDisplayName);

            if (event.hasField("img")) {
              contact.setImage(event.getImage());
            }

            if (event.hasField("lan")) {
              contact.setLanguage(event.getString2("lan"));
            }

            if (event.hasField("c")) {
              contact.setCountry(event.getString2("c"));
            }

            // System sender ids are neither cached nor fetched. For any other sender the partial
            // contact is cached and full info is requested from IMWrapper.
            if (!AppUtil.isSystemSenderId(senderHiNo)) {
              ChatService.userCache.put(senderHiNo, contact);
              IMWrapper.getInstance().fetchBuddyInfo(context, senderHiNo, null);
            }
          }

          // Runs for found and newly built contacts alike.
          contact.setUpdateTime(System.currentTimeMillis());

          // update the buddy's language
          if (event.hasField("lan")) {
            String newLan = event.getString2("lan");
            // The contact is saved only when its language is empty or differs from the event's. A
            // contact just built from this event already has that language, so it is not saved
            // here.
            if (null == contact.getLanguage() || (contact.getLanguage()).length() == 0) {
              contact.setLanguage(newLan);
              BuddyStore.refreshBuddy(context.getContentResolver(), contact);
            } else {
              if (!newLan.equals(contact.getLanguage())) {
                contact.setLanguage(newLan);
                BuddyStore.refreshBuddy(context.getContentResolver(), contact);
              }
            }
          }
          // Only "n" and "np" are acted on here; any other code has only gone through the sender
          // lookup and language update above.
          switch (em) {

            case "n": {
              String content = event.getDesc();
              if (content.length() > 4 && content.charAt(1) == ':' && content.charAt(2) == '/' && content.charAt(3) == '/') {
                final char first = content.charAt(0);
                if (first == 'W') {
                  String rem = content.substring(4);
                  if (rem.startsWith("STAMP") && rem.length() > 5) {
                      rem = rem.substring(6);
                      int p = rem.indexOf('_');
                      if (p > -1) {
                        // stamp messages need the matching plugin package
                        String pkg = rem.substring(0, p);
                        pkg = "com.renlevik.plugin." + pkg;
                        // If the plugin is installed, the body is delivered now. Otherwise
                        // StampTask receives it on the executor instead.
                        if (BuddyStore.isPluginInstalled(context, pkg)) {
                          messageSender.notifyMessage(event.getTime(), contact, content);
                        } else {
                          ChatService.executor.execute(new StampTask(this, pkg, rem, contact, content, event, rem.substring(0, p)));
                        }
                      } else {
                        messageSender.notifyMessage(event.getTime(), contact, content);
                      }
                    } else {
                      messageSender.notifyMessage(event.getTime(), contact, content);
                    }
                  } else {
                    messageSender.notifyMessage(event.getTime(), contact, content);
                  }
                } else if (event.hasField("d2")) {
                  messageSender.notifyDelivery(contact, content,
                      event.getTime(), event.getString2("d2"));
                } else {
                  messageSender.notifyMessage(event.getTime(), contact, content);
                }

              continue;
            }
            case "np": {
              // "np" carries only an image id. NewPicTask is given the id, the contact and
              // the send time on the executor.
              String id = event.getString2("d");
              final long timeSent = event.getTime();
              ChatService.executor.execute(new NewPicTask(this, id, contact, timeSent));

              continue;
            }
          }
        }

      }
    }
  }

  /**
   * Returns true when the "k" kind is recognised, and also when handling throws, because the catch
   * prints the stack trace and returns true. Only unknown kinds and "offcall_cancel" return false.
   */
  public static boolean handleEvent(Context context, Event event) {
    try {
      final String type2 = event.getString2("k");
      if(type2.equals("friendcall")) {
        final long sent = event.getTime();
        final String gcid = event.getFrom2();

        String stoken = null;

        if (event.hasField("s")) {
          stoken = event.getString2("s");
        }

        // The phone call state is read only below API level 29. On newer devices inCall stays
        // false and the checks below decide alone.
        boolean inCall = false;
        if (Build.VERSION.SDK_INT < 29) {
          TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
          int st = telephonyManager.getCallState();
          if (st == TelephonyManager.CALL_STATE_OFFHOOK
              || st == TelephonyManager.CALL_STATE_RINGING) {
            inCall = true;
          }
        }

        // Decline reasons sent to FriendDeclineRequest: 1 for an active phone call or a suspended
        // TrackingInstant state, 2 when the network is not unmetered.
        if (inCall) {
          Log.e("EvnHandler", "in phone call, ignore it!");
          FriendDeclineRequest.sendAsync(context, gcid, stoken,1);
        } else {
          if (!AppUtil.ConnectivityHelper.isOnUnmeteredNetwork(context)) {
            Log.e("EvnHandler", "network too slow, ignore it!");
            FriendDeclineRequest.sendAsync(context, gcid, stoken,2);
          } else {
            if (TrackingInstant.isSuspended()) {
              Log.e("EvnHandler", "in webrtc call, ignore it!");
              FriendDeclineRequest.sendAsync(context, gcid, stoken,1);
            } else {
              JSONObject u = new JSONObject(event.getJson().getString("u"));

              final int gt = event.getInt2("gt");

              // gt 1 means not reversed; every other gt value gives reverse = true.
              final boolean reverse = (gt != 1);

              final long msgSentTime = event.getTime();

              UserProfile usr = UserProfile.parse(u);

              ChatService.userCache.put(usr.getInfo().hiNo, usr.getInfo());

              BuddyStore.refreshBuddy(context.getContentResolver(), usr.getInfo());

              // The clock offset comes from ConnectionChecker.timeOffset, or from the stored
              // "toff" preference when that is 0. Example: now 1,000,000 ms, offset 2,000 and sent
              // 950,000 give delta 48,000. That exceeds 45,000, so the call is recorded as missed
              // (message type 6) and not started.
              long delta = System.currentTimeMillis()
                  - (ConnectionChecker.timeOffset != 0 ?
                  ConnectionChecker.timeOffset :
                  context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getLong("toff", 0L))
                  - sent;
              if (Math.abs(delta) > 45000) {
                // missed friend call
                BuddyStore.insertOrUpdateMessage(context.getContentResolver(), usr.getInfo().hiNo,
                    reverse, 6, msgSentTime, null);
              } else {
                Uri msgUri = BuddyStore.insertOrUpdateMessage(context.getContentResolver(), usr.getInfo().hiNo, reverse,
                    3, msgSentTime, null);
                // A missing "s" token leaves the previous session token in place. Receiving starts
                // only when insertOrUpdateMessage returned a Uri.
                if (stoken != null) {
                  ConnectionChecker.sessionToken = stoken;
                }

                if (msgUri != null) {
                  AvatarHelper.startSoloReceiving(context, usr, gcid, reverse, gt,
                      3, msgUri);
                }
              }
            }
          }
        }
        return true;
      } else if(type2.equals("frienddecline")) {
        String dt = event.getFrom2();
        int dt2 = event.getInt2("gt");
        // frienddecline and friendendcall only forward the sender id as local broadcasts, with the
        // "gt" value added for a decline.
        Intent intent = new Intent("10.friend.decline");
        intent.putExtra("live.10.dt", dt);
        intent.putExtra("live.10.dt2", dt2);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
        return true;
      }
      else if(type2.equals("friendendcall")) {
        String dt = event.getFrom2();
        Intent intent = new Intent("10.friend.remotecel");
        intent.putExtra("live.10.dt", dt);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
        return true;
      }
      else if(type2.equals("matched")) {
        String dt = event.getFrom2();
        // The matched profile is saved first. Then its hiNo, its data array when non-empty, its
        // last-seen time and its online state are broadcast. "accept" below sends the same intent
        // without the last two extras.
        UserProfile usrMatched = UserProfile.parse(new JSONObject(event.getJson().getString("u")));
        BuddyStore.refreshBuddy(context.getContentResolver(), usrMatched.getInfo());
        Intent intent = new Intent("bdy.up10");
        intent.putExtra("live.10.dt", dt);
        intent.putExtra("live.10.dt2", usrMatched.getInfo().hiNo);
        int[] da = BuddyStore.parseDataArray(usrMatched);
        if (da != null && da.length > 0) {
          intent.putExtra("live.10.dt4", da);
        }
        intent.putExtra("live.10.dt5", usrMatched.lastSeen);
        intent.putExtra("live.10.dt6", usrMatched.online);
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
        return true;
      }
      else if (type2.equals("accept")) {
        String dt = event.getFrom2();
        UserProfile usrMatched = UserProfile.parse(new JSONObject(event.getJson().getString("u")));
        BuddyStore.refreshBuddy(context.getContentResolver(), usrMatched.getInfo());
        Intent intent = new Intent("bdy.up10");
        intent.putExtra("live.10.dt", dt);
        intent.putExtra("live.10.dt2", usrMatched.getInfo().hiNo);
        int[] da = BuddyStore.parseDataArray(usrMatched);
        if (da != null && da.length > 0) {
          intent.putExtra("live.10.dt4", da);
        }
        LocalBroadcaster.getInstance(context).sendBroadcast(intent);
        return true;
      }
      else if (type2.equals("offcall")) {
        long sent = event.getTime();
        long delta = System.currentTimeMillis() - (ConnectionChecker.timeOffset != 0 ? ConnectionChecker.timeOffset : context.getSharedPreferences("rxs", Context.MODE_PRIVATE).getLong("toff", 0L)) - sent;
        // Offer events more than 50 seconds off the corrected clock are dropped but still count as
        // handled.
        if (Math.abs(delta) > 50000) {
          return true;
        }

        String gcid = event.getFrom2();

        String stoken = null;
        if (event.hasField("s")) {
          stoken = event.getString2("s");
        }

        boolean withinPhoneCall = false;
        if (Build.VERSION.SDK_INT < 29) {
          TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
          int st = telephonyManager.getCallState();
          if (st == TelephonyManager.CALL_STATE_OFFHOOK
              || st == TelephonyManager.CALL_STATE_RINGING) {
            withinPhoneCall = true;
          }
        }

        // Same decline rules as friendcall, but through DeclineRequest: 1 for a phone call or
        // suspended state, 2 for a network that is not unmetered.
        if (withinPhoneCall) {
          Log.e("EvnHandler", "in phone call, ignore & decline it!");
          DeclineRequest.sendAsync(context, gcid, stoken,1);
        } else {
          if (!AppUtil.ConnectivityHelper.isOnUnmeteredNetwork(context)) {
            Log.e("EvnHandler", "network too slow, ignore it!");
            DeclineRequest.sendAsync(context, gcid, stoken,2);
          } else {
            if (TrackingInstant.isSuspended()) {
              Log.e("EvnHandler", "in webrtc call, ignore it!");
              DeclineRequest.sendAsync(context, gcid, stoken,1);
            } else {
              JSONObject u = new JSONObject(event.getJson().getString("u"));
              final int gt = event.getInt2("gt");
              final boolean reverse = (gt != 1);
              // Unlike friendcall, the token is stored even when "s" is absent, and no message row
              // is written before receiving starts.
              ConnectionChecker.sessionToken = stoken;
              UserProfile usr = UserProfile.parse(u);
              AvatarHelper.startSoloReceiving(context, usr, gcid, reverse, gt, 0, null);
            }
          }
        }
        return true;
      } else if(type2.equals("offcall_cancel")) {
        // not handled here
      } else if (type2.equals("g")){
        final JSONObject js3 = event.getJson();
        Gift gift = Gift.fromJson(context, js3);

        // Any cached gift list is cleared whenever a gift event arrives.
        if (GiftListRequest.gifts.size() > 0) {
          GiftListRequest.gifts.clear();
        }

        final int pts2 = js3.getInt("c2");

        // c2 becomes the latest index, and c1 is the amount passed to notifyGift.
        BuddyStore.updateLatestIndex(pts2, event.getTime());

        final int pts1 = js3.getInt("c1");
        final int gt = js3.getInt("gt");
        // gt 1 hands the raw gift JSON to a local broadcast and stops there. Otherwise the
        // sender's contact is looked up, or created with type 0, the gift's name and the optional
        // image, and the gift is announced.
        if (gt == 1) {
          Intent iRxGift = new Intent("10.gift.receive");
          iRxGift.putExtra("live.10.dt", js3.toString());
          LocalBroadcaster.getInstance(context).sendBroadcast(iRxGift);
          return true;
        } else {
          final String hiNo = gift.from;

          Contact con = IMWrapper.getBuddyByHiNo(context, hiNo);

          if (con == null) {
            con = new Contact(0, hiNo, gift.name);

            if (event.hasField("img")) {
              con.setImage(event.getImage());
            }

            BuddyStore.refreshBuddy(context.getContentResolver(), con);
          }
          ChatService.resultNotifier.notifyGift(con, gift.icon.getGiftId(),
              gift.type, pts1, event.getTime());
        }

        return true;
      } else if (type2.equals("exit")){
        final String hiNo = event.getString2("d");
        final Intent i = new Intent("10.rmex");
        i.putExtra("live.10.dt", hiNo);
        LocalBroadcaster.getInstance(context).sendBroadcast(i);
        return true;
      } else if (type2.equals("zan")){
        final long newSequence = event.getTime();
        int cached = AppPrefs.DEFAULT_VALUE;
        final SharedPreferences pref = context.getSharedPreferences("rxs", 0);
        boolean hasNew = false;
        // Only an event time newer than the stored "lZu" value is saved and triggers the
        // notification and the app-wide broadcast. Equal or older times change nothing.
        long oldSequence = pref.getLong("lZu", 0);
        if (oldSequence < newSequence) {
          pref.edit().putLong("lZu", newSequence).apply();
          hasNew = true;
        }
        if (hasNew) {
          NotificationHelper.showGenericNotification(context, context.getString(R.string.zan_got_new_likes_aha));
          context.sendBroadcast(new Intent("10.nlks"));
        }
        return true;
      } else if(type2.equals("ac")){
        int crystalCount = event.getInt2("c1");
        // The message shows the crystal count and the latest index as read back after the update.
        int latestIndex = event.getInt2("c2");
        BuddyStore.updateLatestIndex(latestIndex, event.getTime());
        String content = context.getString(R.string.watch_video_got_free_crystal, String.valueOf(crystalCount), String
            .valueOf(BuddyStore.getLatestIndex()))
            + " " + context.getString(R.string.crystal_explain);
        ChatService.resultNotifier.onSystemMessage(event.getTime(), AppUtil.getMessageCenterItem(context), content);
        return true;
      } else if(type2.equals("rab")){
        int addedScore = event.getInt2("d");
        int newTotalScore = event.getInt2("pts");
        // pts is the new total and replaces the sequence, IntValue(2) is posted on the
        // EventDispatcher, and d is the amount shown in the message.
        BuddyStore.updateLatestSeq(newTotalScore, event.getTime());
        EventDispatcher.getInstance().post(new IntValue(2));
        String content = context.getString(R.string.points_reward_by_report, String.valueOf(addedScore));
        ChatService.resultNotifier.onSystemMessage(event.getTime(), AppUtil.getMessageCenterItem(context), content);
        return true;
      } else if(type2.equals("low")) {
        JSONObject js = event.getJson();
        long latestSeq = js.optLong("low", 0);
        ExecutorService executor = ChatService.executor;
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return true;
    }
    return false;
  }
}
