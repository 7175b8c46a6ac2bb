/*
 * Plain holder for one detoured line: line number, direction, a detour section name and two label
 * numbers. Its snake_case fields have accessors built on the same names, such as getLine_no.
 */
package com.belmedor.baotouxing.info;

/**
 * 绕行车辆Info
 */
public class RaoXing {
    /**
     * 线路编号
     */
   private String  line_no;
	/**
	 * 上下行
	 */
   private Integer is_up_down;
	/**
	 * 绕行区间名称
	 */
   private String off_line_string;

   /**
    * Both label numbers are boxed and null until set; nothing here checks that start comes before
    * end.
    */
   private Integer start_label_no;
   private Integer end_label_no;
	public String getLine_no() {
		return line_no;
	}
	public void setLine_no(String line_no) {
		this.line_no = line_no;
	}
	public Integer getIs_up_down() {
		return is_up_down;
	}
	public void setIs_up_down(Integer is_up_down) {
		this.is_up_down = is_up_down;
	}
	public String getOff_line_string() {
		return off_line_string;
	}
	public void setOff_line_string(String off_line_string) {
		this.off_line_string = off_line_string;
	}
	public Integer getStart_label_no() {
		return start_label_no;
	}
	public void setStart_label_no(Integer start_label_no) {
		this.start_label_no = start_label_no;
	}
	public Integer getEnd_label_no() {
		return end_label_no;
	}
	public void setEnd_label_no(Integer end_label_no) {
		this.end_label_no = end_label_no;
	}
   
}
