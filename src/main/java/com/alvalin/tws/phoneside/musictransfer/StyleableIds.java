/*
 * Hand-written styleable tables for custom views: for each view, an array of attribute resource
 * ids and index constants that point into that array. A view passes an array to
 * obtainStyledAttributes and reads each value back from the TypedArray with the matching index
 * constant. Each index must equal its attribute's position in the array, and each array must hold
 * exactly as many ids as it has index constants. The literal ids are not derived here; they must
 * match the ids the resource build assigns to these attributes.
 */
package com.alvalin.tws.phoneside.musictransfer;

public final class StyleableIds {

    /**
     * Groups are independent: each index is valid only with the array that shares its prefix.
     */
    public static final class Styleable {
        
         /**
          * Fourteen indexes, 0 to 13, one for each of the fourteen ids in the SlidingMenu array.
          */
         public static final int   SlidingMenu_mode                      = 0; 
         public static final int   SlidingMenu_viewAbove                 = 1; 
         public static final int   SlidingMenu_viewBehind                = 2;
         public static final int   SlidingMenu_behindOffset              = 3;
         public static final int   SlidingMenu_behindWidth               = 4;
         public static final int   SlidingMenu_behindScrollScale         = 5;
         public static final int   SlidingMenu_touchModeAbove            = 6;
         public static final int   SlidingMenu_touchModeBehind           = 7;
         public static final int   SlidingMenu_shadowDrawable            = 8;
         public static final int   SlidingMenu_shadowWidth               = 9;
         public static final int   SlidingMenu_fadeEnabled               = 10;
         public static final int   SlidingMenu_fadeDegree                = 11;
         public static final int   SlidingMenu_selectorEnabled           = 12;
         public static final int   SlidingMenu_selectorDrawable          = 13;
         public static final int[] SlidingMenu                           = new int[]{
             2046885947,
             2046885948,
             2046885949,
             2046885950,
             2046885951,
             2046885952,
             2046885953,
             2046885954,
             2046885955,
             2046885956,
             2046885957,
             2046885958,
             2046885959,
             2046885960
         };
         
         /**
          * Indexes 0 and 1 point at framework attributes from android.R.attr, and indexes 2 to 8
          * point at the seven custom ids that follow them, nine entries in all.
          */
         public static final int   CirclePageIndicator_android_orientation    = 0;  
         public static final int   CirclePageIndicator_android_background    = 1;
         public static final int   CirclePageIndicator_centered    = 2;
         public static final int   CirclePageIndicator_fillColor    = 3;
         public static final int   CirclePageIndicator_pageColor    = 4;
         public static final int   CirclePageIndicator_radiu    = 5;
         public static final int   CirclePageIndicator_snap    = 6;
         public static final int   CirclePageIndicator_strokeColor    = 7;
         public static final int   CirclePageIndicator_strokeWidth    = 8;
         public static final int[] CirclePageIndicator                = new int[]{
             android.R.attr.orientation,
             android.R.attr.background,
             2046885922,
             2046885923,
             2046885924,
             2046885925,
             2046885926,
             2046885927,
             2046885928
         };
         
         public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0; //非常明显的规律，这种case只需要一个0码
         public static final int[] ViewPagerIndicator = new int[]{ //数组定义总长度及数组名字，数组存放的是attr中属性在这个style中的rid，顺序一一对应
        	 2046885972
          };
         
         
         public static final int   TextViewDrawable_drawableLeftWidth   = 0; //后缀都是属性的名字，前面是style的name，总长度要和属性的数量一致
         public static final int   TextViewDrawable_drawableTopWidth    = 1; 
         public static final int   TextViewDrawable_drawableRightWidth  = 2;
         /**
          * The index follows the position in the array, not the name order: LeftHeight is 3, while
          * BottomWidth comes last at 7.
          */
         public static final int   TextViewDrawable_drawableLeftHeight  = 3;
         public static final int   TextViewDrawable_drawableTopHeight  = 4; 
         public static final int   TextViewDrawable_drawableRightHeight  = 5;
         public static final int   TextViewDrawable_drawableBottomHeight  = 6; 
         public static final int   TextViewDrawable_drawableBottomWidth = 7; 
         public static final int   TextViewDrawable_isAliganCenter = 8; 
         /**
          * Nine ids for the nine indexes above; reading TextViewDrawable_isAliganCenter returns
          * the value of the last entry.
          */
         public static final int[] TextViewDrawable                = new int[]{ 
        		//存放的是属性id
        	 2046885963,
        	 2046885964,
        	 2046885965,
        	 2046885966,
        	 2046885967,
        	 2046885968,
        	 2046885969,
        	 2046885970,
        	 2046885971,
         };
         
         
         /**
          * Nine indexes, 0 to 8, matching the nine ids in the CircleProgressBar array.
          */
         public static final int   CircleProgressBar_circleColor       = 0;
         public static final int   CircleProgressBar_circleProgressColor = 1;
         public static final int   CircleProgressBar_circleWidth       = 2;
         public static final int   CircleProgressBar_circleTextColor      = 3;
         public static final int  CircleProgressBar_circleTextSize    = 4;
         public static final int   CircleProgressBar_circleMax       = 5;
         public static final int   CircleProgressBar_circleTextIsDisplayable        = 6;
         public static final int   CircleProgressBar_circleStyle        = 7;
         public static final int   CircleProgressBar_circleRoundWidth    = 8;
         public static final int[] CircleProgressBar                   = new int[]{
        	 2046885929,
        	 2046885930,
        	 2046885931,
        	 2046885932,
        	 2046885933,
        	 2046885934,
        	 2046885935,
        	 2046885936,
        	 2046885937,
         };
         

         /**
          * Nine indexes, 0 to 8, matching the nine ids in the RoundProgressBar array.
          */
         public static final int RoundProgressBar_roundColor        = 0;
         public static final int RoundProgressBar_roundProgressColor    = 1;
         public static final int RoundProgressBar_roundWidth         = 2;
         public static final int RoundProgressBar_tipsTextColor         = 3;
         public static final int RoundProgressBar_tipsTextSize         = 4;
         public static final int RoundProgressBar_max         = 5;
         public static final int RoundProgressBar_isSweepGradient         = 6;
         public static final int RoundProgressBar_textIsDisplayable         = 7;
         public static final int RoundProgressBar_style         = 8;
         public static final int[] RoundProgressBar            = new int[]{
        	 2046885938,
        	 2046885939,
        	 2046885940,
        	 2046885941,
        	 2046885942,
        	 2046885943,
        	 2046885944,
        	 2046885945,
        	 2046885946,
         };

         /**
          * Two entries: SpinnerView_mRadius reads array entry 0 and SpinnerView_mColor reads entry
          * 1.
          */
         public static final int SpinnerView_mRadius = 0;
         public static final int SpinnerView_mColor = 1;
         public static final int[] SpinnerView = new int[]{
             2046885961,
             2046885962
         };
    }

}
