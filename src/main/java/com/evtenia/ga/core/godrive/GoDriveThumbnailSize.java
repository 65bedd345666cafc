/*
 * Lists the three allowed thumbnail sizes and maps a number, or a numeric string, back to its
 * constant.
 */
package com.evtenia.ga.core.godrive;

public enum GoDriveThumbnailSize {
  SIZE_32(32),
  SIZE_200(200),
  SIZE_500(500);
  
  private int		size=0;
  
  private GoDriveThumbnailSize(int size) {
    this.size=size;
  }
  
  public int getSize() {
    return(this.size);
  }
  
  /**
   * "200" gives SIZE_200; a non-numeric string such as "abc" is rethrown as
   * IllegalArgumentException, so callers handle one exception type.
   */
  public static GoDriveThumbnailSize parse(String size) {
    try {
      int		i=Integer.parseInt(size);
      return(parse(i));
    }
    catch(NumberFormatException e) {
      throw(new IllegalArgumentException("Invalid GoDrive thumbnail size: " + size ));
    }
  }
  
  /**
   * Linear scan over the three constants; 100 matches none and throws.
   */
  public static GoDriveThumbnailSize parse(int size) {
     for(GoDriveThumbnailSize s: GoDriveThumbnailSize.values()) {
       if(s.getSize() == size)
         return(s);
     }
     throw(new IllegalArgumentException("Invalid GoDrive thumbnail size: " + size ));
  }
}
