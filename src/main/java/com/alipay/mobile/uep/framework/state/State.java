package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class State {
    private boolean updated = false;
    private boolean persistent = false;
    private long updateTime = System.currentTimeMillis();
    private long timeSeries;

    /**
     * 是否需要更新持久化存储
     *
     * @return
     */
    boolean isUpdated() {
        return updated;
    }

    /**
     * 获取Update最新时间
     * @return
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * 设置状态变更,开启更新
     */
    public void setUpdated() {
        // The persistent mark is kept, so a persistent state is still emptied, not removed, by
        // clearState.
        this.updateTime = System.currentTimeMillis();
        this.updated = true;
    }

    /**
     * 重置
     */
    void resetUpdated() {
        this.updated = false;
    }

    /**
     * 是否持久化存储
     *
     * @return
     */
    public boolean isPersistent() {
        return persistent;
    }

    /**
     * 标记是否需要持久化存储
     * @param persistent
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * 清空数据状态
     */
    public abstract void clear();

    /**
     * 获取时间序列点
     * @return
     */
    public long getTimeSeries() {
        // Zero means no time series point was set, so the last update time is used instead.
        return 0 != timeSeries ? timeSeries : updateTime;
    }

    /**
     * 设置时间序列点
     * @param timeSeries
     */
    public void setTimeSeries(long timeSeries) {
        this.timeSeries = timeSeries;
    }
}
