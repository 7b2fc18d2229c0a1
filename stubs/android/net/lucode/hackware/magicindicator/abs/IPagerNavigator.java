/*
 * Stand-in for MagicIndicator 1.7.0's IPagerNavigator (net.lucode.hackware.magicindicator), which no
 * registry serves; not the library's code. What a MagicIndicator shows: it hears the pager's events.
 */
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
  void onAttachToMagicIndicator();

  void onDetachFromMagicIndicator();

  void notifyDataSetChanged();

  void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  void onPageSelected(int position);

  void onPageScrollStateChanged(int state);
}
