package com.ibm.sterling.shared.afc.services;

/**
 * Names and values shared by the data extract agent and its helpers: the settings they read, the job
 * statuses and the layout of the extract files.
 */
public interface CocDataExtracConstants
{
	String PROP_SFTP_SERVER = "yfs.coc.dataextract.sftp.server";
	String PROP_SFTP_PORT = "yfs.coc.dataextract.sftp.port";
	String PROP_SFTP_USER = "yfs.coc.dataextract.sftp.user";
	String PROP_SFTP_PASSWORD = "yfs.coc.dataextract.sftp.password";
	/** A private key file, used instead of or besides the password. */
	String PROP_SFTP_PRIVATE_KEY = "yfs.coc.dataextract.sftp.privatekey";
	/** A known hosts file; when it is not set, the server's host key is not checked. */
	String PROP_SFTP_KNOWN_HOSTS = "yfs.coc.dataextract.sftp.knownhosts";
	String PROP_SFTP_REMOTE_DIR = "yfs.coc.dataextract.sftp.remotedir";
	/** Memory, in KB, that the agent's threads share for the rows of the jobs they run at once. */
	String PROP_MEMORY_KB = "yfs.coc.dataextract.memoryKB";
	/** Hours of newest data left for a later cycle. */
	String PROP_MAX_HOURS_OLD = "yfs.coc.dataextract.fetch.maxhoursold";
	String PROP_MAX_WAIT_MINS = "yfs.coc.dataextract.maxWaitCompletionMins";
	/** The database the rows are read from; the platform database's settings when not set. */
	String PROP_BACKUP_DB_URL = "yfs.coc.dataextract.backup.db.url";
	String PROP_BACKUP_DB_USER = "yfs.coc.dataextract.backup.db.user";
	String PROP_BACKUP_DB_PASSWORD = "yfs.coc.dataextract.backup.db.password";

	String BACKUP_POOL_BY_THREAD_MAP = "BackupPoolByThreadMap";

	String JOB_STATUS_SUCCESS = "SUCCESS";
	String JOB_STATUS_FAILURE = "FAILURE";

	/** The column whose value tells when a row last changed. */
	String MODIFYTS_COLUMN = "MODIFYTS";
	String FIELD_DELIMITER = "|";
}
