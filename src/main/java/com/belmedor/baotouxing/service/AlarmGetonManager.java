/*
 * Runs boarding alarms: each alarm gets its own Myhandler, which, inside the alarm's daily time
 * window, posts its line, direction, station number and count to ServerURL.url_naoling, and polls
 * again every intervalTime ms until the reply is "1". That reply notifies the user, switches the
 * alarm off through stopAlarm and refreshes AlarmGetonActivity if found. The add, resume, stop and
 * remove methods change the list and the FinalDb rows together, and stopped() reads that list and
 * switch to drop late answers. After stopAllAlarm the list is null, so methods that size, index or
 * remove from it throw.
 */
package com.belmedor.baotouxing.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.belmedor.baotouxing.activity.AlarmGetonActivity;
import com.belmedor.baotouxing.base.ActivityStackControlUtil;
import com.belmedor.baotouxing.info.AlarmGetonInfo;
import com.belmedor.baotouxing.util.NotificationUtil;
import com.belmedor.baotouxing.util.ServerURL;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@SuppressLint("HandlerLeak")
public class AlarmGetonManager {

    private List<AlarmGetonInfo> alarmGetonInfoList = new ArrayList<>();
    private Context mContext;
    private FinalDb finalDb;

    /**
     * Delay in milliseconds before the next poll after a miss, a network failure or a time outside
     * the window.
     */
    private int intervalTime = 15000;

    public AlarmGetonManager(Context context) {
        this.mContext = context;

        finalDb = FinalDb.create(mContext);
        // findAll may give null; an empty list takes its place so the other methods can size and
        // loop over it.
        alarmGetonInfoList = finalDb.findAll(AlarmGetonInfo.class);
        if(alarmGetonInfoList == null){
            alarmGetonInfoList = new ArrayList<AlarmGetonInfo>();
        }
        for (AlarmGetonInfo getonInfo : alarmGetonInfoList) {
            // Handlers are not stored with the rows, so each loaded alarm gets a new one here; the
            // no-argument Handler binds to the calling thread's Looper, so the manager must be
            // built on a thread that has one.
            getonInfo.setHandler(new Myhandler(getonInfo));
        }
    }

    public int getAlarmGetonInfoListCount() {
        return alarmGetonInfoList.size();
    }

    public List<AlarmGetonInfo> getAlarmGetonInfos() {
        return alarmGetonInfoList;
    }

    public AlarmGetonInfo getAlarmGetonInfo(int position) {
        return alarmGetonInfoList.get(position);
    }

    /**
     * Saves the alarm and polls at once, whatever its alarmSwitch value; the answer counts only
     * while the switch is on.
     */
    public void addNewAlarm(AlarmGetonInfo alarmGetonInfo) {

        Myhandler handler = new Myhandler(alarmGetonInfo);
        alarmGetonInfo.setHandler(handler);
        // The alarm joins the list before its first poll is queued, since stopped() drops answers
        // for alarms not in the list.
        alarmGetonInfoList.add(alarmGetonInfo);
        finalDb.save(alarmGetonInfo);
        handler.sendEmptyMessage(0);
    }

    public void resumeAlarm(int position) {
        AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(position);
        resumeAlarm(alarmGetonInfo);
    }

    public void resumeAlarm(AlarmGetonInfo alarmGetonInfo) {
        // The switch goes on before polling so stopped() lets the answer through, and any queued
        // delayed poll is replaced by an immediate one.
        alarmGetonInfo.setAlarmSwitch(true);
        Myhandler handler = (Myhandler) alarmGetonInfo.getHandler();
        finalDb.update(alarmGetonInfo);
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void removeAlarm(int position) {
        AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(position);
        removeAlarm(alarmGetonInfo);
    }

    public void removeAlarm(AlarmGetonInfo alarmGetonInfo) {

        // Once the alarm is out of the list, stopped() drops the answer to any request still out.
        alarmGetonInfo.getHandler().removeMessages(0);
        alarmGetonInfoList.remove(alarmGetonInfo);
        finalDb.delete(alarmGetonInfo);
    }

    public void stopAlarm(int position) {
        AlarmGetonInfo alarmGetonInfo = alarmGetonInfoList.get(position);
        stopAlarm(alarmGetonInfo);
    }

    public void stopAlarm(AlarmGetonInfo alarmGetonInfo) {

        // Cancels the queued poll; a request already sent is not cancelled, but its answer is
        // dropped by stopped() because the switch is now off.
        alarmGetonInfo.getHandler().removeMessages(0);
        alarmGetonInfo.setAlarmSwitch(false);
        finalDb.update(alarmGetonInfo);
    }

    /**
     * 停止所有闹铃
     */
    public void stopAllAlarm() {
        for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
            alarmGetonInfo.getHandler().removeMessages(0);
        }
        alarmGetonInfoList = null;
    }

    /**
     * 开启已打开开关的闹铃
     */
    public void openAlarms(){
        if(alarmGetonInfoList == null || alarmGetonInfoList.size() < 1){
            return;
        }
        for (AlarmGetonInfo alarmGetonInfo : alarmGetonInfoList) {
            // Unboxed here, so an alarm whose switch is null throws NullPointerException.
            if (alarmGetonInfo.getAlarmSwitch()) {
                alarmGetonInfo.getHandler().sendEmptyMessage(0);
            }
        }
    }

    public class Myhandler extends Handler {

        private AlarmGetonInfo alarmGetonInfo;

        private Myhandler(AlarmGetonInfo alarmGetonInfo) {
            this.alarmGetonInfo = alarmGetonInfo;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HH:mm is zero-padded 24-hour time, so string order equals clock order. Example: at
            // "08:30" with a window "07:00" to "09:00", vsStart > 0 and vsEnd < 0, so the server
            // is polled. A window crossing midnight, such as "23:00" to "01:00", never matches.
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            String nowtime = f.format(new Date());
            int vsStart = nowtime.compareTo(alarmGetonInfo.getStartTime());
            int vsEnd = nowtime.compareTo(alarmGetonInfo.getEndTime());
            if (vsStart >= 0 && vsEnd <= 0) {
                AjaxParams params = new AjaxParams();
                params.put("lineName", alarmGetonInfo.getLineName());
                // Boxed values that are unset go out as the text "null"; stationCount is sent
                // under the name len.
                params.put("isUpDown", alarmGetonInfo.getIsUpDown() + "");
                params.put("stationNum", alarmGetonInfo.getStationNum() + "");
                params.put("len", alarmGetonInfo.getStationCount() + "");
                new FinalHttp().post(ServerURL.url_naoling, params, new AjaxCallBack<Object>() {

                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        if (stopped()) {
                            return;
                        }
                        System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "结果:" + t.toString());
                        // Only a reply of exactly "1" counts as the bus arriving; any other reply
                        // polls again.
                        if (t.toString().equals("1")) {
                            NotificationUtil.addNotificaction(mContext, "候车提醒", alarmGetonInfo.getStationName() + "车到了");

                            // Switching off and saving means the alarm fires once, until
                            // resumeAlarm turns it back on.
                            stopAlarm(alarmGetonInfo);

                            //找到候车页面如果存在刷新列表
                            AlarmGetonActivity getonActivity = (AlarmGetonActivity)ActivityStackControlUtil.getActivityStackControlUtil().getActivity(AlarmGetonActivity.class);
                            if(getonActivity != null){
                                getonActivity.updateUI();
                            }
                        } else {
                            removeMessages(0);
                            sendEmptyMessageDelayed(0, intervalTime);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if (stopped()) {
                            return;
                        }
                        System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "网络错误:" + strMsg);
                        removeMessages(0);
                        sendEmptyMessageDelayed(0, intervalTime);
                    }
                });

            } else {
                System.out.println("上车闹铃信息:" + alarmGetonInfo.getLineName() + "上下:" + alarmGetonInfo.getIsUpDown() + "提前:" + alarmGetonInfo.getStationCount() + alarmGetonInfo.getStationName() + alarmGetonInfo.getStationNum() + "未到指定时间区间");
                removeMessages(0);
                sendEmptyMessageDelayed(0, intervalTime);
            }
        }

        /** An alarm stopped or removed while its request was out: its answer is dropped. */
        private boolean stopped() {
            // Also true after stopAllAlarm, whose null list is checked before contains would be
            // called on it.
            return !alarmGetonInfo.getAlarmSwitch() || alarmGetonInfoList == null || !alarmGetonInfoList.contains(alarmGetonInfo);
        }
    }
}
