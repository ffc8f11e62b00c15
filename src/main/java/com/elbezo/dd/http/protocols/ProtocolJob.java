/*
 * Holds a response with a result code, a message and a list of job id and name pairs. The list
 * starts empty, so callers can iterate it without a null check unless setJobList is given null.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Job (trade) list offered for a user's profile and V certification.
 */
public class ProtocolJob {

	private String resultCode;
	private String resultMsg;
	private List<JobList> jobList = new ArrayList<JobList>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public List<JobList> getJobList() {
		return jobList;
	}

	public void setJobList(List<JobList> jobList) {
		this.jobList = jobList;
	}

	/**
	 * One job.
	 */
	public static class JobList {

		/**
		 * Both id and name are kept as text, so an id compared with a number must be converted
		 * first.
		 */
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}
}
