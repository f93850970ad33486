/*
 * Configures, starts and stops one asynchronous transfer of a collection's files to or from an
 * archive, in either backup or restore direction. configureBackupAgent must run first: it reads
 * the server build properties, builds the transfer list, checks version compatibility for restores
 * and creates the worker thread through createBackupThread. startBackupAgent then locks the index
 * commit point for backups and starts the thread. The thread deletes, updates and inserts files,
 * writes the metadata file, reports the outcome and calls stopBackupAgent. TaskStatus is the
 * shared state that the caller, the agent and the thread all read and change.
 */
package com.ibm.es.nuvo.backup;

import com.ibm.ecmts.common.config.api.CollectionOnly;
import com.ibm.es.nuvo.GlobalSystem;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.CollectionFile;
import com.ibm.es.nuvo.configuration.ConfigurationManager;
import com.ibm.es.nuvo.indexer.DocumentIndexer;
import com.ibm.es.nuvo.inyo.util.InyoException;
import com.ibm.es.nuvo.search.SearchServiceImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A BackupAgent thread figures out the "clothesline" necessary to transfer an
 * archive file to or from a collection, and then runs this thread to transfer
 * the files.
 */
public abstract class BackupAgent
{

	// //////////////////
	//
	// Constants and variables
	//
	// //////////////////

	private static String s_className = BackupAgent.class.getName();

	private static final Logger s_logger = Logger.getLogger(s_className);

	public static final String VN_PREFIX = "BackupVersion";

	public static final String VN_PREFIX_SERVER_VERION = "ServerVersion";

	/**
	 * When true, the finally block of stopBackupAgent removes this agent from BackupManager.
	 */
	protected boolean removeUponCompletion = true;

	final protected BackupManager.TransferDirection transferDirection;

	protected TaskStatus taskStatus = new TaskStatus();

	protected String collectionID;

	protected BackupTransferListBuilder transferListBuilder;

	protected BackupThread backupThread;

	/**
	 * Non-null only while startBackupAgent has made the indexer forbid deletion for this
	 * collection; stopBackupAgent releases that lock and clears the field.
	 */
	protected Collection<String> commitPointFilenames;

	/**
	 * Parsed from build.timestamp.ms; when the volume has no server version string, restore
	 * compatibility is judged against this number.
	 */
	protected long serverVersionBuildTimeStamp;

	protected String serverVersion;

	/**
	 * Neither this field nor volumeServerVersion is assigned in this class, so the restore check
	 * uses whatever configureDerivedBackupAgent leaves in them.
	 */
	protected long volumeVersionNumber;

	protected String volumeServerVersion;

	protected boolean migrationRequired;

	private static final String copyright = "Example Ltd. Confidential OCO Source Materials \u00a9 Copyright Example Ltd. 2006, 2012.   US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";

	// //////////////////////////////////////////////
	//
	// Constructor and initializers
	//
	// //////////////////////////////////////////////

	protected BackupAgent(BackupManager.TransferDirection transferDirection)
	{
		this.transferDirection = transferDirection;
	}

	public final synchronized void configureBackupAgent(
			BackupConfiguration backupConfiguration)
	{
		// An interrupt requested before configuration stops the agent without doing any work.
		if (this.taskStatus.isInterruptRequested())
		{
			this.stopBackupAgent();
			return;
		}

		try
		{
			this.taskStatus
					.requestExecutionState(TaskStatus.ExecutionState.Initializing);

			// Fails if the configuration has no non-empty collection value; the catch block then
			// records the error and stops the agent.
			this.collectionID = BackupUtil.checkNonempty(backupConfiguration,
					"collection");

			Properties bp = GlobalSystem.getSingleInstance()
					.getBuildProperties();
			String blts = bp.getProperty("build.timestamp.ms");
			if (blts != null)
				blts = blts.trim();
			// A missing, blank or non-numeric timestamp aborts configuration with X0065E, as does
			// a blank build.version below.
			if (blts == null || blts.length() == 0)
				throw new ExtendedException(new Message("X0065E.BNR"));
			try
			{
				this.serverVersionBuildTimeStamp = Long.parseLong(blts);
			}
			catch (NumberFormatException nfe)
			{
				throw new ExtendedException(new Message("X0065E.BNR"), nfe);
			}

			String serverVersion = bp.getProperty("build.version");
			if (serverVersion != null)
				serverVersion = serverVersion.trim();

			if (serverVersion == null || serverVersion.length() == 0)
			{
				throw new ExtendedException(new Message("X0065E.BNR"));
			}

			this.serverVersion = serverVersion;

			this.transferListBuilder = new BackupTransferListBuilder(
					backupConfiguration, this.transferDirection);
			// The total number of subtasks is the count of affected files, and the thread adds one
			// for each file it deletes, updates or inserts.
			this.taskStatus.setNumberOfSubtasksToBeDone(this.transferListBuilder
					.getNumberOfFilesAffected());

			// Runs before the version check so a subclass can fill in the volume version fields.
			this.configureDerivedBackupAgent(backupConfiguration);

			// Do some additional checking for server/volume compatibility
			// before we create the backupThread.
			if (this.transferDirection == BackupManager.TransferDirection.Restore)
			{

				// With no server version string for the volume, timestamps decide: for example, a
				// volume at 1000 on a server at 2000 needs migration, equal values need none, and
				// a volume newer than the server is rejected with X0067E.
				if (this.volumeServerVersion == null)
				{
					if (this.volumeVersionNumber == this.serverVersionBuildTimeStamp)
					{
						this.migrationRequired = false;
					}
					else
					{
						if (this.volumeVersionNumber >= this.serverVersionBuildTimeStamp)
						{
							throw new ExtendedException(new Message(
									"X0067E.BNR",
									Long.toString(this.volumeVersionNumber),
									Long.toString(this.serverVersionBuildTimeStamp)));
						}
						this.migrationRequired = true;
					}
				}
				else if (this.volumeServerVersion.equals(this.serverVersion))
				{
					this.migrationRequired = false;
				}
				else
				{
					try
					{
						// Dots are stripped and the digits read as one number, so a volume at
						// "9.1" (91) on a server at "9.2" (92) needs migration; text that is not
						// numeric after stripping is rejected with X0067E.
						long volumeServerVersionLongValue = Long
								.parseLong(this.volumeServerVersion.replaceAll(
										"\\.", ""));
						long serverVersionLongValue = Long.parseLong(this.serverVersion
								.replaceAll("\\.", ""));

						if (volumeServerVersionLongValue >= serverVersionLongValue)
						{
							throw new ExtendedException(new Message(
									"X0067E.BNR", this.volumeServerVersion,
									this.serverVersion));
						}

						this.migrationRequired = true;
					}
					catch (NumberFormatException nfe)
					{
						throw new ExtendedException(new Message("X0067E.BNR",
								this.volumeServerVersion, this.serverVersion));
					}
				}
			}
			else
			{
				// In the backup scenario, add the version files.
				this.transferListBuilder
						.addBackupVersionFile(this.serverVersionBuildTimeStamp);
				this.transferListBuilder
						.addBackupServerVersionFile(this.serverVersion);
			}

			// A connection test stops after all checks have passed but before a thread is created.
			if (backupConfiguration.isTestConnectionOnly())
			{
				this.stopBackupAgent();
				return;
			}

			this.backupThread = this.createBackupThread();

			this.taskStatus
					.requestExecutionState(TaskStatus.ExecutionState.Initialized);

			// An interrupt that arrives during configuration takes effect here once the
			// Initialized state has been set.
			if (this.taskStatus.isInterruptRequested())
				this.stopBackupAgent();
		}
		catch (Throwable throwable)
		{
			this.recordThrowable(throwable);
			this.stopBackupAgent();
		}
	}

	// //////////////////////////////////////////////
	//
	// Methods to be overridden by derived classes
	//
	// //////////////////////////////////////////////

	protected void configureDerivedBackupAgent(
			BackupConfiguration backupConfiguration) throws Throwable
	{
	}

	protected abstract BackupThread createBackupThread();
	
	// //////////////////////////////////////////////
	//
	// Methods to start and stop a backup agent
	//
	// //////////////////////////////////////////////

	public final synchronized void startBackupAgent()
	{
		if (this.taskStatus.isInterruptRequested())
		{
			this.stopBackupAgent();
			return;
		}

		try
		{
			this.taskStatus.requestExecutionState(TaskStatus.ExecutionState.Starting);

			// A subclass can report that nothing needs transferring; the agent then stops without
			// starting a thread.
			if (this.canSkipTransfer())
			{
				if (BackupManager.printDebugInfo)
				{
					System.out
							.println("Can skip this transfer; not starting thread.");
					System.out.flush();
				}
				this.stopBackupAgent();
				return;
			}

			this.commitPointFilenames = null;
			if (this.backupThread != null)
			{

				// In the backup scenario, prevent the index's commit point from
				// being updated so that files belonging to the index can be
				// copied.
				if (this.transferDirection == BackupManager.TransferDirection.Backup)
				{
					DocumentIndexer documentIndexer = GlobalSystem
							.getSingleInstance().getDocumentIndexer();
					// The returned file names are the ones the index is now keeping; the transfer
					// list is adjusted for them before the thread starts copying.
					this.commitPointFilenames = documentIndexer
							.forbidDeletionForIndexer(this.collectionID);
					if (this.commitPointFilenames != null)
					{
						this.transferListBuilder
								.adjustForLuceneLock(this.commitPointFilenames);
					}
				}

				this.backupThread.start();
			}

			// If no thread was created the agent still reaches Running, and stopBackupAgent will
			// not request an interrupt because backupThread is null.
			this.taskStatus.requestExecutionState(TaskStatus.ExecutionState.Running);
			if (this.taskStatus.isInterruptRequested())
				this.stopBackupAgent();
		}
		catch (Throwable throwable)
		{
			this.recordThrowable(throwable);
			this.stopBackupAgent();
		}
	}
	
	protected boolean canSkipTransfer() throws Throwable
	{
		return false;
	}

	/**
	 * This method must support being called concurrently twice: once by each
	 * of two threads.
	 */
	protected final void stopBackupAgent()
	{
		// The caller thread and the worker thread can both arrive here; the agent lock is held
		// either by the synchronized caller or by the worker's synchronized block.
		try
		{
			// We need to release the commit point on every call to
			// stopBackupAgent().
			try
			{
				// Runs before the early return below, so the deletion lock is released even when
				// the agent is already stopping.
				if (this.commitPointFilenames != null)
				{
					GlobalSystem.getSingleInstance().getDocumentIndexer()
							.allowDeletionForIndexer(this.collectionID);
				}
			} catch (Exception e) {
				Message msg = new Message("X0041W.BNR", this.collectionID);
				ExtendedException ex = new ExtendedException(msg, e);
                s_logger.log(Level.SEVERE, ex.getFormattedText(true));
			} finally {
				this.commitPointFilenames = null;
			}

			// A repeated call skips the rest of the shutdown, but the finally block still sets
			// Stopped and may release the agent again.
			if (this.taskStatus.getExecutionState() == TaskStatus.ExecutionState.Stopped
					|| this.taskStatus.getExecutionState() == TaskStatus.ExecutionState.Stopping)
				return;

			if (this.transferDirection == BackupManager.TransferDirection.Restore)
			{
				// After a restore the collection's cached configuration is reloaded and the
				// collection is made non-quiescent again.
				ConfigurationManager
						.getConfigurationManager()
						.refreshCacheForCollection(
								ConfigurationManager.getConfigurationManager()
										.buildIdDirectoryName(this.collectionID));
				BackupAgent.setCollectionQuiescence(this.collectionID, false);
			}

			TaskStatus.ExecutionState oldExecutionState = this.taskStatus
					.setExecutionState(TaskStatus.ExecutionState.Stopping);

			// The interrupt is requested only if the thread was started (state at or after
			// Running) and has not finished, so its loop exits at the next file.
			if (oldExecutionState.ordinal() >= TaskStatus.ExecutionState.Running
					.ordinal()
					&& this.backupThread != null && !this.taskStatus.isThreadDone())
				this.taskStatus.setInterruptRequested(true);

			this.stopDerivedBackupAgent();
		}
		catch (Throwable throwable)
		{
			this.recordThrowable(throwable);
		}
		finally
		{
			// Stopped is set whatever happened above, under the taskStatus lock that
			// getBackupAgentStatus also uses.
			synchronized (this.taskStatus)
			{
				this.taskStatus
						.setExecutionState(TaskStatus.ExecutionState.Stopped);
			}

			if (this.removeUponCompletion)
				BackupManager.getInstance().releaseAgentForCollection(
						this.collectionID);
		}
	}

	protected void stopDerivedBackupAgent() throws Throwable
	{
	}

	// //////////////////////////////////////////////
	//
	// Getter and setter methods
	//
	// //////////////////////////////////////////////

	public TaskStatus getBackupAgentStatus()
	{
		// Returns the live TaskStatus object itself, so later state changes are visible through
		// it.
		TaskStatus taskStatus;
		synchronized (this.taskStatus)
		{
			taskStatus = this.taskStatus;
		}
		return taskStatus;
	}

	public BackupManager.TransferDirection getTransferDirection()
	{
		return this.transferDirection;
	}

	/**
	 * Only raises the interrupt flag; the running thread checks it between files and the start and
	 * configure steps check it at their entry and exit.
	 */
	public synchronized void interruptBackupAgent()
	{
		this.taskStatus.setInterruptRequested(true);
	}

	/**
	 * If true is passed, and upon the conclusion of the backup or restore, the
	 * BackupManager releases its memory of this object. This is true by default.
	 */
	public void setRemoveUponCompletion(boolean shouldRemove)
	{
		this.removeUponCompletion = shouldRemove;
	}

	public boolean willRemoveUponCompletion()
	{
		return this.removeUponCompletion;
	}

	// //////////////////////////////////////////////
	//
	// Helper methods
	//
	// //////////////////////////////////////////////

	/**
	 * Updates the collection's configuration and, when quiescent is true,
	 * closes its indexer and drops it from the search service.
	 * 
	 * @throws Exception
	 */
	public static void setCollectionQuiescence(String collectionID,
			boolean quiescent) throws Exception
	{

		CollectionOnly cc = null;

		// An unknown collection is silently skipped.
		cc = ConfigurationManager.getConfigurationManager().getCollectionOnly(
				collectionID);
		if (cc == null)
			return;

		try
		{
			ConfigurationManager.getConfigurationManager()
					.updateCollection(cc);

			// Only the quiescent case closes the indexer and drops the collection from the search
			// service; false just rewrites the configuration.
			if (quiescent)
			{
				DocumentIndexer documentIndexer = GlobalSystem
						.getSingleInstance().getDocumentIndexer();
				if (documentIndexer == null
						|| !documentIndexer.closeIndexer(collectionID, false))
				{
					throw new ExtendedException(new Message(
							"X0054E.BNR", collectionID));
				}
				SearchServiceImpl.getInstance().drop(
						collectionID);
			}
		}
		catch (Exception e)
		{
			// Every failure, including a failed indexer close (X0054E), reaches the caller wrapped
			// as an InyoException with message X0044W.
			throw new InyoException(new Message("X0044W.BNR"
					, collectionID), e);
		}
	}

    final synchronized String getCollectionID() {
        return this.collectionID;
    }
    
    final synchronized boolean isMigrationRequired() {
        return this.migrationRequired;
    }
    
    /**
     * Each call passes the throwable to TaskStatus and logs a warning, so the thread's outcome
     * check later sees a failure.
     */
    protected void recordThrowable(Throwable throwable) {
        this.taskStatus.recordFirstThrowable(throwable);

        Message msg = new Message("X0044W.BNR", this.collectionID);
        ExtendedException e1 = new ExtendedException(msg, throwable);
        s_logger.log(Level.WARNING, e1.getFormattedText(true));
    }

    // //////////////////////////////////////////////
	//
	// Inner class representing the asynchronous
	// thread that does the work
	//
	// //////////////////////////////////////////////

	protected abstract class BackupThread extends Thread
	{
		private BackupAgent This;

		protected BackupThread()
		{
			// Daemon threads do not keep the JVM alive if a transfer is still running at shutdown.
			this.setDaemon(true);
			// Keeps the enclosing agent so the thread can reach its protected state and
			// synchronize on it.
			This = BackupAgent.this;
		}

		@Override
		public void run()
		{
			try
			{
				try
				{
					Iterator<CollectionFile> insertFiles = This.transferListBuilder
							.getFilesToBeInserted();
					Iterator<CollectionFile> updateFiles = This.transferListBuilder
							.getFilesToBeUpdated();
					Iterator<CollectionFile> deleteFiles = This.transferListBuilder
							.getFilesToBeDeleted();
					LinkedList<CollectionFile> remainingFiles = This.transferListBuilder
							.getFilesNotAffected();

					// Deletes are done first, then updates, then inserts, one file per pass, with
					// the interrupt flag checked before each file.
					while (true)
					{
						if (This.taskStatus.isInterruptRequested())
							break;

						if (deleteFiles.hasNext())
						{
							CollectionFile fileToDelete = deleteFiles.next();
							if (BackupManager.printDebugInfo)
							{
								System.out
										.println("Deleting " + fileToDelete);
								System.out.flush();
							}
							this.deleteFile(fileToDelete);
							This.taskStatus.incrementSubtasksDoneSoFar(1);
							continue;
						}

						if (updateFiles.hasNext())
						{
							CollectionFile fileToUpdate = updateFiles.next();
							if (BackupManager.printDebugInfo)
							{
								System.out
										.println("Updating " + fileToUpdate);
								System.out.flush();
							}
							this.updateFile(fileToUpdate);
							// Updated and inserted files join the unaffected ones, so the metadata
							// file lists what the collection holds after the transfer.
							remainingFiles.add(fileToUpdate);
							This.taskStatus.incrementSubtasksDoneSoFar(1);
							continue;
						}

						if (insertFiles.hasNext())
						{
							CollectionFile fileToInsert = insertFiles.next();
							if (BackupManager.printDebugInfo)
							{
								System.out.println("Inserting "
										+ fileToInsert);
								System.out.flush();
							}
							this.insertFile(fileToInsert);

							remainingFiles.add(fileToInsert);
							This.taskStatus.incrementSubtasksDoneSoFar(1);
							continue;
						}

						break;
					}

					// The metadata file and any migration are reached only when the loop ends; a
					// failure in a file step skips both.
					This.transferListBuilder
							.writeBackupMetadataFile(remainingFiles);
					// Migration uses the volume timestamp, even when the decision was made from
					// server version strings.
					if (This.isMigrationRequired())
						BackupMigrationSupport.migrateCollection(
								This.getCollectionID(),
								This.volumeVersionNumber);
				}
				catch (Throwable t)
				{
					// Any failure is recorded rather than rethrown, so the outer handler below
					// only runs if recording itself throws.
					This.recordThrowable(t);
				}
			}
			catch (Throwable e)
			{
				try
				{
					try
					{
						// The outcome is Successful only if no throwable was recorded and no
						// interrupt was requested; otherwise Unsuccessful.
						if (this.This.taskStatus.getThrowable() == null
								&& !this.This.taskStatus.isInterruptRequested())
						{
							this
									.notificationOfTransferOutcome(BackupManager.TransferOutcome.Successful);
						}
						else
						{
							this
									.notificationOfTransferOutcome(BackupManager.TransferOutcome.Unsuccessful);
						}
					}
					catch (Throwable t)
					{
						This.recordThrowable(t);
					}
				}
				finally
				{
					// Holding the agent lock keeps this final stop from running at the same time
					// as a synchronized configure or start call.
					synchronized (This)
					{
						This.taskStatus.setThreadDone(true);
						This.stopBackupAgent();
					}
				}

				// The original error is rethrown only after the outcome has been reported and the
				// agent has stopped.
				throw e;
			}

			// The normal path reports the outcome and stops the agent in the same way as the error
			// path above.
			try
			{
				try
				{
					if (This.taskStatus.getThrowable() == null
							&& !this.This.taskStatus.isInterruptRequested())
					{
						this
								.notificationOfTransferOutcome(BackupManager.TransferOutcome.Successful);
					}
					else
					{
						this
								.notificationOfTransferOutcome(BackupManager.TransferOutcome.Unsuccessful);
					}
				}
				catch (Throwable t)
				{
					This.recordThrowable(t);
				}
			}
			finally
			{
				synchronized (This)
				{
					This.taskStatus.setThreadDone(true);
					This.stopBackupAgent();
				}
			}
		}

		protected abstract void deleteFile(CollectionFile fileToDelete)
				throws Throwable;

		protected abstract void insertFile(CollectionFile fileToInsert)
				throws Throwable;

		/**
		 * By default an update is a delete followed by an insert of the same file; subclasses can
		 * override this.
		 */
		protected void updateFile(CollectionFile fileToUpdate)
				throws Throwable
		{
			this.deleteFile(fileToUpdate);
			this.insertFile(fileToUpdate);
		}

		protected abstract void notificationOfTransferOutcome(
				BackupManager.TransferOutcome transferOutcome)
				throws Throwable;

		protected void deleteFileFromCollection(CollectionFile fileToDelete)
				throws Throwable
		{
			fileToDelete.deleteFromCollection();
		}

	}

}
