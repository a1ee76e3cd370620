/*
 * Base for a job that is also the continuation of its own body: the constructor joins the parent
 * job from the given context and builds a context that contains itself. startCoroutine runs a
 * block in one of four modes. Results come back through resumeWith, which wraps failures and
 * completes the job once. handleResult routes the final state to the onCancelled or onSuccess
 * hook, both empty here.
 */
package app.core;

public abstract class AbstractCoroutine extends JobImpl implements Continuation, ContextProvider {
   public final CoroutineContext context;

   public AbstractCoroutine(CoroutineContext parentContext, boolean active) {
      super(active);
      // The parent is read before this coroutine is added to the context, so attachParent links to
      // the caller's job rather than to itself.
      Job parent = (Job)parentContext.get(Logger.jobKey);
      this.attachParent(parent);
      this.context = parentContext.plus(this);
   }

   @Override
   public final void cancel(WrappedRuntimeException exception) {
      EdgeToEdgeHelper.handleException(this.context, exception);
   }

   @Override
   public final CoroutineContext getCoroutineContext() {
      return this.context;
   }

   @Override
   public final CoroutineContext getContext() {
      return this.context;
   }

   @Override
   public final void handleResult(Object state) {
      if(state instanceof FailedResult) {
         FailedResult failed = (FailedResult)state;
         Throwable cause = failed.cause;
         // a non-zero value in the updater marks the failure as already handled
         this.onCancelled(cause, FailedResult.handledUpdater.get(failed) != 0);
      } else {
         this.onSuccess(state);
      }
   }

   public void onCancelled(Throwable cause, boolean handled) {
   }

   public void onSuccess(Object value) {
   }

   @Override
   public final void resumeWith(Object result) {
      Throwable exception = ResultUtils.exceptionOrNull(result);
      Object state;
      if(exception == null) {
         state = result;
      } else {
         state = new FailedResult(exception, false);
      }

      state = this.makeCompletingOnce(state);
      // makeCompletingOnce returns the alreadyCompleting marker when completion has already begun,
      // so a repeated resume skips afterResume.
      if(state != BikeHelper.alreadyCompleting) {
         this.afterResume(state);
      }

   }

   public final void startCoroutine(int startMode, AbstractCoroutine receiver, Function2 block) {
      // Ordinal 0 hands the intercepted continuation to BikeHelper.dispatchResume, 1 does nothing,
      // 2 resumes the intercepted continuation directly, and 3 runs the block on the calling
      // thread; any other ordinal throws.
      switch(StateHelper.ordinalOf(startMode)) {
      case 0:
         try {
            BikeHelper.dispatchResume(EdgeToEdgeHelper.intercepted(EdgeToEdgeHelper.createContinuation(block, receiver, this)), UnitValue.INSTANCE, null);
         } catch (Throwable e) {
            // A failure while starting is recorded as this coroutine's result and rethrown to the
            // caller.
            this.resumeWith(BikeHelper.wrapFailure(e));
            throw e;
         }
         break;
      case 1:
         break;
      case 2:
         Continuation continuation = EdgeToEdgeHelper.createContinuation(block, receiver, this);
         UnitValue unit = UnitValue.INSTANCE;
         EdgeToEdgeHelper.intercepted(continuation).resumeWith(unit);
         break;
      case 3:
         Object result;
         try {
            CoroutineContext coroutineContext = this.context;
            // The coroutine's context is installed for the call and restored in finally, even if
            // the block throws.
            Object previousState = TypefaceUtils.updateContext(coroutineContext, null);
            try {
               result = block.invoke(receiver, this);
            } finally {
               TypefaceUtils.restoreContext(coroutineContext, previousState);
            }
         } catch (Throwable e) {
            this.resumeWith(BikeHelper.wrapFailure(e));
            return;
         }

         // A suspended block finishes later by resuming this coroutine, while a direct value
         // completes it now.
         if(result != CoroutineState.COROUTINE_SUSPENDED) {
            this.resumeWith(result);
         }
         break;
      default:
         throw new WrappedRuntimeException();
      }

   }

   @Override
   public final String getCancellationName() {
      // A subclass named Foo yields "Foo was cancelled".
      return this.getClass().getSimpleName().concat(" was cancelled");
   }
}
