package com.evtenia.ga.core.godrive.thumbnail;

import com.evtenia.commons.crypto.EncryptionInfo;
import com.evtenia.commons.pool.BoundedBlockingPool;
import com.evtenia.commons.pool.Pool;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;
import com.evtenia.ga.core.godrive.GoDriveUtilities;
import com.evtenia.ga.core.locker.LockAPI;
import com.evtenia.ga.data.db.godrive.GoDriveThumbnailVO;

import java.io.IOException;
import java.util.concurrent.locks.Lock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The thumbnail generator.
 *
 */
public class ThumbnailGeneration {

  private static Logger LOGGER = LoggerFactory.getLogger(ThumbnailGeneration.class);
  private boolean initialized = false;
  /**
   * Created by initialize and shut down by shutdown; null until start has been called.
   */
  private Pool<GoDriveThumbnailGenerator> pool;

  /**
   * Lazy holder: the static initializer is run by the ClassLoader only when the nested class is
   * first loaded, i.e. in the first call to getInstance(), which in turn instantiates the
   * thumbnail generation instance.
   */
  private static class ThumbnailGenerationPoolManagerHolder {
    public static ThumbnailGeneration INSTANCE = new ThumbnailGeneration();
  }

  /**
   * @return the instance of the thumbnail generation.
   */
  public static ThumbnailGeneration getInstance() {
    return ThumbnailGenerationPoolManagerHolder.INSTANCE;
  }

  /**
   * Default constructor.
   */
  private ThumbnailGeneration() {
  }

  /**
   * Starts the generation.
   */
  public synchronized void start() {
    if (initialized) {
      return;
    }

    // Initialize.

    initialize();
    initialized = true;
  }

  /**
   * Stops the generation.
   */
  public synchronized void shutdown() {
    // Stop.

    pool.shutdown();
    initialized = false;
  }

  /**
   * @return <code>true</code> if generation has started; <code>false</code> otherwise.
   */
  public synchronized boolean isStarted() {
    return initialized;
  }

  /**
   * Used to get the thumbnail for the file.
   * 
   * @param itemId The id to generate the thumbnail for
   * @param revNum The revision number to generate the thumbnail for
   * @param targetSize The target size of the thumbnail in pixels
   * @param file The file to create the thumbnail for
   * @param encryptionInfo The encryption information (can be null)
   * @return The thumbnail created
   * @throws DAOException in case of error
   * @throws IOException in case of error
   */
  public GoDriveThumbnailVO getThumbnail(int itemId, int revNum, int targetSize, ServiceFile file, EncryptionInfo encryptionInfo) throws IOException, DAOException {
    GoDriveThumbnailVO result = null;
    // This read of initialized is not synchronized, so a thread may see a stale value around start
    // or shutdown.
    if (!initialized) {
      throw new IllegalArgumentException("Thumbnail Generation not initialized");
    }

    Lock lock = null;
    GoDriveThumbnailGenerator generator = null;

    try {
      // Do we need to generate the thumbnail?

      lock = LockAPI.getLock(GoDriveUtilities.generateLockKey(itemId, revNum, targetSize));
      lock.lock();

      // Checked under the lock: a thread that waited finds the record the first thread stored and
      // returns it.
      result = GoDriveAPI.getThumbnail(itemId, revNum, targetSize);

      if (result == null) {
        // Retrieve a generator and generate the thumbnail.

        try {
          // Blocks while all pooled generators are in use, which bounds concurrent image decoding
          // to the configured pool size.
          generator = pool.get();
          result = generator.getThumbnail(itemId, revNum, targetSize, file, encryptionInfo);
        } finally {
          if (generator != null) {
            pool.release(generator);
          }
        }
      }
    } finally {
      if (lock != null) {
        lock.unlock();
      }
    }

    // Return the thumbnail.

    return result;
  }

  private synchronized void initialize() {
    // A new pool is built on each start, so a restart after shutdown does not reuse the shut-down
    // pool.
    pool = new BoundedBlockingPool<>(GoDriveSettings.getInstance().getThumbnailObjectPoolSize(), new ThumbnailGenerationValidator(), new ThumbnailGeneratorObjectFactory());
  }
}
