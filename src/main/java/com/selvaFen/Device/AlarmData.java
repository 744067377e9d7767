/*
 * Holds one alarm record as thirteen strings: seven general fields, then six alarm fields under
 * the 报警数据 heading. Every field is public, so code can read or write it directly as well as
 * through the paired getters and setters, which only return or assign with no checks.
 */
package com.selvaFen.Device;

public class AlarmData {
	public String  fid;
	public String fdate;
	public String fimei;
	public String fczname;//操作者
	public String fcarname;
	public String ftel;
	public String fmemo;
	
	//报警数据
	public String ffq;//防区
	public String ffqname;//防区名称
	public String fsfcl;
	public String fcltime;
	public String fclr;
	public String fclyj;
	
	/**
	 * Sets every field to an empty string, so an object built this way holds no null until a
	 * setter or a direct assignment puts one there.
	 */
	public AlarmData(){
		fid="";
		fdate="";
		fimei="";
		fczname="";
		fcarname="";
		ftel="";
		fmemo="";
		
		ffq="";
		ffqname="";
		fsfcl="";
		fcltime="";
		fclr="";
		fclyj="";
		
	}
	/**
	 * Arguments are stored in declaration order and exactly as given, nulls included; since all
	 * thirteen are String, arguments passed in the wrong order still compile.
	 */
	public AlarmData(String fid,String fdate,String fimei,String fczname,String fcarname,String ftel,String fmemo,
			String ffq,
			String ffqname,
			String fsfcl,
			String fcltime,
			String fclr,
			String fclyj){
		this.fid=fid;
		this.fdate=fdate;
		this.fimei=fimei;
		this.fczname=fczname;
		this.fcarname=fcarname;
		this.ftel=ftel;
		this.fmemo=fmemo;
		
		this.ffq=ffq;
		this.ffqname=ffqname;
		this.fsfcl=fsfcl;
		this.fcltime=fcltime;
		this.fclr=fclr;
		this.fclyj=fclyj;
	}
	/**
	 * The getters and setters below are plain reads and assignments; a setter given null stores
	 * null, replacing the empty-string default.
	 */
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getFdate() {
		return fdate;
	}
	public void setFdate(String fdate) {
		this.fdate = fdate;
	}
	public String getFimei() {
		return fimei;
	}
	public void setFimei(String fimei) {
		this.fimei = fimei;
	}
	public String getFczname() {
		return fczname;
	}
	public void setFczname(String fczname) {
		this.fczname = fczname;
	}
	public String getFcarname() {
		return fcarname;
	}
	public void setFcarname(String fcarname) {
		this.fcarname = fcarname;
	}
	public String getFtel() {
		return ftel;
	}
	public void setFtel(String ftel) {
		this.ftel = ftel;
	}
	public String getFmemo() {
		return fmemo;
	}
	public void setFmemo(String fmemo) {
		this.fmemo = fmemo;
	}
	public String getFfq() {
		return ffq;
	}
	public void setFfq(String ffq) {
		this.ffq = ffq;
	}
	public String getFfqname() {
		return ffqname;
	}
	public void setFfqname(String ffqname) {
		this.ffqname = ffqname;
	}
	public String getFsfcl() {
		return fsfcl;
	}
	public void setFsfcl(String fsfcl) {
		this.fsfcl = fsfcl;
	}
	public String getFcltime() {
		return fcltime;
	}
	public void setFcltime(String fcltime) {
		this.fcltime = fcltime;
	}
	public String getFclr() {
		return fclr;
	}
	public void setFclr(String fclr) {
		this.fclr = fclr;
	}
	public String getFclyj() {
		return fclyj;
	}
	public void setFclyj(String fclyj) {
		this.fclyj = fclyj;
	}
	
	
}
