/*
 * One achievement row: a drawable resource id and its description text.
 */
package com.dev.taxi_inqar.ui.new_design.user_profile.achievment

data class AchiveItem(
    var image_id:Int,
    var achive_desc:String,
   )
