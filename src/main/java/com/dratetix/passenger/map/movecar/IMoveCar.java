package com.dratetix.passenger.map.movecar;

import com.amap.api.maps.model.LatLng;

import java.util.List;

/**
 * Plays a marker along a track; reStartMove continues after pauseMove rather than starting a new
 * track.
 */
public interface IMoveCar {

    /**
     * 开始MovingPointOverlay动画
     * @param allList 轨迹点
     * @param duration 执行时长
     */
    void startMove(List<LatLng> allList, int duration);

    /**
     * 暂停MovingPointOverlay
     */
    void pauseMove();

    /**
     * 暂停后继续播放
     */
    void reStartMove();

    /**
     * 停止MovingPointOverlay
     */
    void stopMove();
}
