// Stand-in for MagicIndicator's API: a title of CommonNavigator. The navigator tells it when it is
// selected and how far a scroll has moved towards it (enter) or away from it (leave), 0..1.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
