package channels

// The engine's reply to one Dart call; replies.ChannelReply names its members.
interface CallResult
