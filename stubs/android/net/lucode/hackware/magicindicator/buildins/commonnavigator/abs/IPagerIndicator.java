/*
 * Stand-in for MagicIndicator 1.7.0's IPagerIndicator (net.lucode.hackware.magicindicator), which no
 * registry serves; not the library's code. The mark under the titles; it hears the pager's events.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
  void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

  void onPageSelected(int position);

  void onPageScrollStateChanged(int state);
}
