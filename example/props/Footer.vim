<VIEW>
  <ACTION_CONTROL LABEL="Action.Label.Help"/>
</VIEW>
